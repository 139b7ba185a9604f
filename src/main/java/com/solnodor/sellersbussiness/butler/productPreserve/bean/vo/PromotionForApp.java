/*
 * Carries one product's promotion listing data for the app: product identity, name, price, image
 * path, category and the promotion status, both as a number and as display text. Each value is
 * exposed through a plain getter and setter with nothing derived.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.bean.vo;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;

public class PromotionForApp extends ActionBean{

	private static final long serialVersionUID = 1L;
	/**
	 * All fields are wrapper or reference types, so anything never set reads back as null.
	 */
	private Long productId;
	private String productCode;
	private String productName;
	private Integer promotionStatus;
	private String promotionStatusStr;
	private Double productNonMemberPrice;
	private String productImgUrl;
	private Long categoryId;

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
	 * 获取promotionStatus
	 * @return promotionStatus
	 */
	public Integer getPromotionStatus() {
		return promotionStatus;
	}
	/**
	 * 设置promotionStatus
	 * @param promotionStatus
	 */
	public void setPromotionStatus(Integer promotionStatus) {
		// Sets only the numeric status; promotionStatusStr is never derived from it, so callers
		// that change the status must set the text as well to keep the two matching.
		this.promotionStatus = promotionStatus;
	}
	/**
	 * 获取promotionStatusStr
	 * @return promotionStatusStr
	 */
	public String getPromotionStatusStr() {
		return promotionStatusStr;
	}
	/**
	 * 设置promotionStatusStr
	 * @param promotionStatusStr
	 */
	public void setPromotionStatusStr(String promotionStatusStr) {
		this.promotionStatusStr = promotionStatusStr;
	}
	/**
	 * 
	 * 获取productNonMemberPrice
	 * @return productNonMemberPrice
	 */
	public Double getProductNonMemberPrice() {
		return productNonMemberPrice;
	}
	/**
	 * 
	 * 设置productNonMemberPrice
	 * @param productNonMemberPrice
	 */
	public void setProductNonMemberPrice(Double productNonMemberPrice) {
		this.productNonMemberPrice = productNonMemberPrice;
	}
	/**
	 * 
	 * 获取productImgUrl
	 * @return productImgUrl
	 */
	public String getProductImgUrl() {
		// Returns the path exactly as stored, unlike ProductForApp, whose getter rewrites it to
		// the 180x180 variant; copying between the two classes through their getters therefore
		// yields different paths.
		return productImgUrl;
	}
	/**
	 * 
	 * 设置productImgUrl
	 * @param productImgUrl
	 */
	public void setProductImgUrl(String productImgUrl) {
		this.productImgUrl = productImgUrl;
	}
	public Long getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

}
