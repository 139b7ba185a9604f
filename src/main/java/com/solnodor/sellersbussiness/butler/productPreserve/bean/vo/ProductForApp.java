/*
 * Carries one product's listing data for the app: identifiers, names, prices, status values and
 * counts, each held as a plain property with a getter and setter. The only accessor that computes
 * anything is getProductImgUrl. It rewrites the stored image path into a 180x180 variant on every
 * read, while the setter keeps the raw value, so the field and what the getter returns differ.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.bean.vo;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;

public class ProductForApp extends ActionBean{

	private static final long serialVersionUID = 1L;
	/**
	 * Every field uses a wrapper or reference type, so a value the caller never set reads back as
	 * null rather than 0 or false, and callers that unbox these must check for null first.
	 */
	private Long productId;
	private String productName;
	private String productImgUrl;
	private Integer productStatus;
	private String productCode;
	private Integer canSale;
	private Long categoryId;
	private Integer verifyFlg;
	private Double productNonMemberPrice;
	/**
	 * Held as Boolean with accessors getIsMainProduct/setIsMainProduct, so under JavaBeans naming
	 * the property is "isMainProduct", unlike the primitive "mainProduct" property of
	 * SubProductPropertiesInfo.
	 */
	private Boolean isMainProduct;
	private Double productListPrice;
	private Long defWarStoNum;
	private Integer warehouseNum; //自有库存
	private String productStatusStr;
	private String failReason;
	private Integer productType;
	private String brandName;
	private String productSubTitle;
	private Integer isSubmit;
	private Long defWarFroStoNum;
	private Long pmInfoId;


	/**
	 * 获取productId
	 * @return productId
	 */
	public Long getProductId() {
		return productId;
	}
	/**
	 * 设置productId
	 * @param productId
	 */
	public void setProductId(Long productId) {
		this.productId = productId;
	}
	/**
	 * 获取productName
	 * @return productName
	 */
	public String getProductName() {
		return productName;
	}
	/**
	 * 设置productName
	 * @param productName
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * 获取productImgUrl
	 * @return productImgUrl
	 */
	public String getProductImgUrl() {
		// Builds the thumbnail path from the stored one instead of returning it as stored; a null
		// stored value yields null.
		String imgUrl = null;
		if (productImgUrl == null) {
			imgUrl = null;
		} else {
			// Splits at the last underscore only, so earlier underscores stay in the name part;
			// with no underscore the index is -1 and substring(0, -1) throws
			// StringIndexOutOfBoundsException.
			int index = productImgUrl.lastIndexOf("_");
			String name = productImgUrl.substring(0,index);
			String ext = productImgUrl.substring(index+1,productImgUrl.length());
			// Example: stored "img/p_12_jpg" gives name "img/p_12" and ext "jpg", so the result is
			// "img/p_12_180x180.jpg"; stored "a_60x60.jpg" gives ext "60x60.jpg" and so
			// "a_180x180.60x60.jpg".
			imgUrl = name + "_180x180." +ext;
		}
		return imgUrl;
	}
	/**
	 * 设置productImgUrl
	 * @param productImgUrl
	 */
	public void setProductImgUrl(String productImgUrl) {
		// Stores the path unchanged; the 180x180 rewriting happens only when it is read back
		// through getProductImgUrl, so reading it twice never applies the rewrite twice.
		this.productImgUrl = productImgUrl;
	}
	/**
	 * 获取productStatus
	 * @return productStatus
	 */
	public Integer getProductStatus() {
		return productStatus;
	}
	/**
	 * 设置productStatus
	 * @param productStatus
	 */
	public void setProductStatus(Integer productStatus) {
		this.productStatus = productStatus;
	}
	/**
	 * 获取productCode
	 * @return productCode
	 */
	public String getProductCode() {
		return productCode;
	}
	/**
	 * 设置productCode
	 * @param productCode
	 */
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	/**
	 * 获取canSale
	 * @return canSale
	 */
	public Integer getCanSale() {
		return canSale;
	}
	/**
	 * 设置canSale
	 * @param canSale
	 */
	public void setCanSale(Integer canSale) {
		this.canSale = canSale;
	}
	/**
	 * 获取categoryId
	 * @return categoryId
	 */
	public Long getCategoryId() {
		return categoryId;
	}
	/**
	 * 设置categoryId
	 * @param categoryId
	 */
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
	/**
	 * 获取verifyFlg
	 * @return verifyFlg
	 */
	public Integer getVerifyFlg() {
		return verifyFlg;
	}
	/**
	 * 设置verifyFlg
	 * @param verifyFlg
	 */
	public void setVerifyFlg(Integer verifyFlg) {
		this.verifyFlg = verifyFlg;
	}
	/**
	 * 获取productNonMemberPrice
	 * @return productNonMemberPrice
	 */
	public Double getProductNonMemberPrice() {
		return productNonMemberPrice;
	}
	/**
	 * 设置productNonMemberPrice
	 * @param productNonMemberPrice
	 */
	public void setProductNonMemberPrice(Double productNonMemberPrice) {
		this.productNonMemberPrice = productNonMemberPrice;
	}
	/**
	 * 获取isMainProduct
	 * @return isMainProduct
	 */
	public Boolean getIsMainProduct() {
		return isMainProduct;
	}
	/**
	 * 设置isMainProduct
	 * @param isMainProduct
	 */
	public void setIsMainProduct(Boolean isMainProduct) {
		this.isMainProduct = isMainProduct;
	}
	/**
	 * 获取productListPrice
	 * @return productListPrice
	 */
	public Double getProductListPrice() {
		return productListPrice;
	}
	/**
	 * 设置productListPrice
	 * @param productListPrice
	 */
	public void setProductListPrice(Double productListPrice) {
		this.productListPrice = productListPrice;
	}
	/**
	 * 获取defWarStoNum
	 * @return defWarStoNum
	 */
	public Long getDefWarStoNum() {
		return defWarStoNum;
	}
	/**
	 * 设置defWarStoNum
	 * @param defWarStoNum
	 */
	public void setDefWarStoNum(Long defWarStoNum) {
		this.defWarStoNum = defWarStoNum;
	}

	/**
	 * Unlike the Long counts defWarStoNum and defWarFroStoNum, this count is an Integer, so values
	 * copied between them need a narrowing conversion.
	 */
	public Integer getWarehouseNum() {
		return warehouseNum;
	}
	public void setWarehouseNum(Integer warehouseNum) {
		this.warehouseNum = warehouseNum;
	}
	/**
	 * 获取productStatusStr
	 * @return productStatusStr
	 */
	public String getProductStatusStr() {
		return productStatusStr;
	}
	/**
	 * 设置productStatusStr
	 * @param productStatusStr
	 */
	public void setProductStatusStr(String productStatusStr) {
		this.productStatusStr = productStatusStr;
	}
	/**
	 * 获取failReason
	 * @return failReason
	 */
	public String getFailReason() {
		return failReason;
	}
	/**
	 * 设置failReason
	 * @param failReason
	 */
	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}
	/**
	 * 获取productType
	 * @return productType
	 */
	public Integer getProductType() {
		return productType;
	}
	/**
	 * 设置productType
	 * @param productType
	 */
	public void setProductType(Integer productType) {
		this.productType = productType;
	}
	/**
	 * 
	 * 获取brandName
	 * @return brandName
	 */
	public String getBrandName() {
		return brandName;
	}
	/**
	 * 
	 * 设置brandName
	 * @param brandName
	 */
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	/**
	 * 
	 * 获取productSubTitle
	 * @return productSubTitle
	 */
	public String getProductSubTitle() {
		return productSubTitle;
	}
	/**
	 * 
	 * 设置productSubTitle
	 * @param productSubTitle
	 */
	public void setProductSubTitle(String productSubTitle) {
		this.productSubTitle = productSubTitle;
	}
	/**
	 * 
	 * 获取isSubmit
	 * @return isSubmit
	 */
	public Integer getIsSubmit() {
		return isSubmit;
	}
	/**
	 * 
	 * 设置isSubmit
	 * @param isSubmit
	 */
	public void setIsSubmit(Integer isSubmit) {
		this.isSubmit = isSubmit;
	}
	/**
	 * 
	 * 获取defWarFroStoNum
	 * @return defWarFroStoNum
	 */
	public Long getDefWarFroStoNum() {
		return defWarFroStoNum;
	}
	/**
	 * 
	 * 设置defWarFroStoNum
	 * @param defWarFroStoNum
	 */
	public void setDefWarFroStoNum(Long defWarFroStoNum) {
		this.defWarFroStoNum = defWarFroStoNum;
	}
	
	public Long getPmInfoId() {
		return pmInfoId;
	}
	public void setPmInfoId(Long pmInfoId) {
		this.pmInfoId = pmInfoId;
	}

}
