/*
 * Holds one product row as a mutable bean: twenty instance fields, each with a plain getter and
 * setter that store and return the value with no checks or conversions. Every field is a wrapper
 * or String type, so an unset value reads back as null rather than zero or false, and callers must
 * test for null before unboxing. The class extends ActionBean and adds no behaviour of its own.
 * Its only state is these fields.
 */
package com.solnodor.sellersbussiness.bean.product;

import com.solnodor.sellersbussiness.parse.beans.ActionBean;

public class ProductForApp extends ActionBean {
	/**
	 * Matters only when instances are serialized; changing this number makes earlier serialized
	 * forms incompatible with the class.
	 */
	private static final long serialVersionUID = 1L;
	
	private String brandName;
	private Integer canSale;
	private Long categoryId;
	private Long defWarFroStoNum;
	private Long defWarStoNum;
	private String failReason;
	/**
	 * This is a wrapper Boolean read through getIsMainProduct, so bean introspection names the
	 * property isMainProduct and it can be null. SubProductPropertiesInfo uses a primitive with
	 * isMainProduct(), which gives a property named mainProduct instead.
	 */
	private Boolean isMainProduct;
	private Integer isSubmit;
	private String productCode;
	private Long productId;
	private String productImgUrl;
	/**
	 * Both prices are nullable Double values stored exactly as set. No rounding, currency handling
	 * or comparison between the list price and the non-member price happens in this class.
	 */
	private Double productListPrice;
	private String productName;
	private Double productNonMemberPrice;
	/**
	 * The numeric status and its text form below are separate fields, and nothing here derives one
	 * from the other. A caller that updates one must also set the other to keep them consistent.
	 */
	private Integer productStatus;
	private String productStatusStr;
	private String productSubTitle;
	private Integer productType;
	private Integer verifyFlg;
	private Integer warehouseNum;
	public String getBrandName() {
		return brandName;
	}
	public Integer getCanSale() {
		return canSale;
	}
	public Long getCategoryId() {
		return categoryId;
	}
	public Long getDefWarFroStoNum() {
		return defWarFroStoNum;
	}
	public Long getDefWarStoNum() {
		return defWarStoNum;
	}
	public String getFailReason() {
		return failReason;
	}
	public Boolean getIsMainProduct() {
		return isMainProduct;
	}
	public Integer getIsSubmit() {
		return isSubmit;
	}
	public String getProductCode() {
		return productCode;
	}
	public Long getProductId() {
		return productId;
	}
	public String getProductImgUrl() {
		return productImgUrl;
	}
	public Double getProductListPrice() {
		return productListPrice;
	}
	public String getProductName() {
		return productName;
	}
	public Double getProductNonMemberPrice() {
		return productNonMemberPrice;
	}
	public Integer getProductStatus() {
		return productStatus;
	}
	public String getProductStatusStr() {
		return productStatusStr;
	}
	public String getProductSubTitle() {
		return productSubTitle;
	}
	public Integer getProductType() {
		return productType;
	}
	public Integer getVerifyFlg() {
		return verifyFlg;
	}
	public Integer getWarehouseNum() {
		return warehouseNum;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public void setCanSale(Integer canSale) {
		this.canSale = canSale;
	}
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
	public void setDefWarFroStoNum(Long defWarFroStoNum) {
		this.defWarFroStoNum = defWarFroStoNum;
	}
	public void setDefWarStoNum(Long defWarStoNum) {
		this.defWarStoNum = defWarStoNum;
	}
	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}
	public void setIsMainProduct(Boolean isMainProduct) {
		this.isMainProduct = isMainProduct;
	}
	public void setIsSubmit(Integer isSubmit) {
		this.isSubmit = isSubmit;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public void setProductId(Long productId) {
		this.productId = productId;
	}
	public void setProductImgUrl(String productImgUrl) {
		this.productImgUrl = productImgUrl;
	}
	public void setProductListPrice(Double productListPrice) {
		this.productListPrice = productListPrice;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductNonMemberPrice(Double productNonMemberPrice) {
		this.productNonMemberPrice = productNonMemberPrice;
	}
	public void setProductStatus(Integer productStatus) {
		this.productStatus = productStatus;
	}
	public void setProductStatusStr(String productStatusStr) {
		this.productStatusStr = productStatusStr;
	}
	public void setProductSubTitle(String productSubTitle) {
		this.productSubTitle = productSubTitle;
	}
	public void setProductType(Integer productType) {
		this.productType = productType;
	}
	public void setVerifyFlg(Integer verifyFlg) {
		this.verifyFlg = verifyFlg;
	}
	public void setWarehouseNum(Integer warehouseNum) {
		this.warehouseNum = warehouseNum;
	}
	
	
}
