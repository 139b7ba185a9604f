/*
 * Product record for a promotion, carried on top of ActionBean: names for category, product and
 * brand, three prices, purchase and gift counts, and an image URL. Every member is a plain getter
 * or setter with no checks, so any value may be null until it is set. The prices are Double,
 * unlike the BigDecimal prices in the in-shop promotion value objects, so they carry binary
 * floating-point rounding.
 */
package com.solnodor.sellersbussiness.bean.promotion;

import com.solnodor.sellersbussiness.parse.beans.ActionBean;

public class ProductForPromotion extends ActionBean {
	private static final long serialVersionUID = 1L;

	private String categoryName; // 类别
	private String productName; // 商品名称

	private String brandName; // 品牌
	private Double yhdPrice; // 平台价
	private Double productPrice; // 商品销售价
	private Double activityPrice; // 商家活动价格
	/**
	 * These counts are Integer wrappers rather than int, so a missing limit or gift count stays
	 * null instead of defaulting to zero.
	 */
	private Integer restrictNum;//个人购买限制数量
    private Integer totalLimitType;//全单限购类型
	private Integer singleGiftNum;//单品赠品数量
	private String productImgUrl;
	
	/**
	 * @return the productImgUrl
	 */
	public String getProductImgUrl() {
		return productImgUrl;
	}

	/**
	 * @param productImgUrl the productImgUrl to set
	 */
	public void setProductImgUrl(String productImgUrl) {
		this.productImgUrl = productImgUrl;
	}
	/**
	 * @return the restrictNum
	 */
	public Integer getRestrictNum() {
		return restrictNum;
	}

	/**
	 * @param restrictNum the restrictNum to set
	 */
	public void setRestrictNum(Integer restrictNum) {
		this.restrictNum = restrictNum;
	}

	/**
	 * @return the singleGiftNum
	 */
	public Integer getSingleGiftNum() {
		return singleGiftNum;
	}

	/**
	 * @param singleGiftNum the singleGiftNum to set
	 */
	public void setSingleGiftNum(Integer singleGiftNum) {
		this.singleGiftNum = singleGiftNum;
	}

	public Double getActivityPrice() {
		return activityPrice;
	}
	public void setActivityPrice(Double activityPrice) {
		this.activityPrice = activityPrice;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Returns the stored value as is, with no fallback to yhdPrice or activityPrice when it is
	 * null.
	 */
	public Double getProductPrice() {

		return productPrice;
	}

	public void setProductPrice(Double productPrice) {
		this.productPrice = productPrice;
	}

	public Double getYhdPrice() {
		return yhdPrice;
	}

	public void setYhdPrice(Double yhdPrice) {
		this.yhdPrice = yhdPrice;
	}

	/**
	 * @return the totalLimitType
	 */
	public Integer getTotalLimitType() {
		return totalLimitType;
	}

	/**
	 * @param totalLimitType the totalLimitType to set
	 */
	public void setTotalLimitType(Integer totalLimitType) {
		this.totalLimitType = totalLimitType;
	}

	


}
