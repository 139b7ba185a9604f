/*
 * Carries one product's promotion listing data: identifiers, name, image address, non-member price
 * and promotion status, each through a plain getter and setter. It extends ActionBean without
 * adding behaviour, and every field is a wrapper or String, so unset values read as null.
 */
package com.solnodor.sellersbussiness.bean.product;

import com.solnodor.sellersbussiness.parse.beans.ActionBean;

public class PromotionForApp extends ActionBean {
	/**
	 * Matters only when instances are serialized; changing it breaks compatibility with earlier
	 * serialized forms.
	 */
	private static final long serialVersionUID = 1L;
	
	private Long categoryId;
	private String productCode;
	private Long productId;
	private String productImgUrl;
	private String productName;
	private Double productNonMemberPrice;
	/**
	 * The status code and its text form are stored independently; setting one does not update the
	 * other.
	 */
	private Integer promotionStatus;
	private String promotionStatusStr;
	
	public Long getCategoryId() {
		return categoryId;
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
	public String getProductName() {
		return productName;
	}
	public Double getProductNonMemberPrice() {
		return productNonMemberPrice;
	}
	public Integer getPromotionStatus() {
		return promotionStatus;
	}
	public String getPromotionStatusStr() {
		return promotionStatusStr;
	}
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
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
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductNonMemberPrice(Double productNonMemberPrice) {
		this.productNonMemberPrice = productNonMemberPrice;
	}
	public void setPromotionStatus(Integer promotionStatus) {
		this.promotionStatus = promotionStatus;
	}
	public void setPromotionStatusStr(String promotionStatusStr) {
		this.promotionStatusStr = promotionStatusStr;
	}
}
