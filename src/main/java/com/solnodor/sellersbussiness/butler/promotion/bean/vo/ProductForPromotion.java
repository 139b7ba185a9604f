/*
 * Describes one product chosen for a promotion, which the full-gift type uses both for
 * participating items and for gifts. It holds the name, prices, per-gift count, purchase limit,
 * image address, category and brand, on top of ActionBean. Every accessor is plain except
 * getProductImgUrl. That getter rewrites the stored image address into a thumbnail address on each
 * read, while the field keeps the original.
 */
package com.solnodor.sellersbussiness.butler.promotion.bean.vo;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;

/**
 * 促销添加选择商品
 *
 */
public class ProductForPromotion extends ActionBean{
	private static final long serialVersionUID = 1L;

	// 商品名字
	 private String productName;
	 // 商品原价
	 private Double productPrice;
	 // 销售价
	 private Double yhdPrice;
	 // 活动价
	 private Double activityPrice;
     // 单次赠品个数
	 private Integer singleGiftNum;
	 //限购数量
	 private Integer restrictNum;
	 // 商品图片地址
	 private String productImgUrl;
	 // 商品分类
	 private String categoryName;
	 // 品牌分类(即品牌)
	 private String brandName;
	 private Integer totalLimitType;
	 
	
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public Double getProductPrice() {
		return productPrice;
	}
	public void setProductPrice(Double productPrice) {
		this.productPrice = productPrice;
	}
	public Double getActivityPrice() {
		return activityPrice;
	}
	public void setActivityPrice(Double activityPrice) {
		this.activityPrice = activityPrice;
	}
	public Double getYhdPrice() {
		return yhdPrice;
	}
	public void setYhdPrice(Double yhdPrice) {
		this.yhdPrice = yhdPrice;
	}
	public Integer getSingleGiftNum() {
		return singleGiftNum;
	}
	public void setSingleGiftNum(Integer singleGiftNum) {
		this.singleGiftNum = singleGiftNum;
	}
	public Integer getRestrictNum() {
		return restrictNum;
	}
	public void setRestrictNum(Integer restrictNum) {
		this.restrictNum = restrictNum;
	}
	// 在扩展名前插入 _180x180，得到缩略图地址
	public String getProductImgUrl() {
		// Null passes through as null instead of being rewritten.
		if (productImgUrl == null) {
			return null;
		}
		// The last dot is used, so earlier dots in the path stay untouched: "dir.v2/p1.png"
		// becomes "dir.v2/p1_180x180.png".
		int i = productImgUrl.lastIndexOf(".");
		return productImgUrl.substring(0, i) + "_180x180." + productImgUrl.substring(i + 1, productImgUrl.length());
	}
	/**
	 * Stores the address as given, because the thumbnail suffix is added only on read; feeding the
	 * getter's result back in here would add the suffix a second time.
	 */
	public void setProductImgUrl(String productImgUrl) {
		this.productImgUrl = productImgUrl;
	}


	public String getCategoryName() {
		return categoryName;
	}


	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}


	public String getBrandName() {
		return brandName;
	}


	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}


	public Integer getTotalLimitType() {
		return totalLimitType;
	}


	public void setTotalLimitType(Integer totalLimitType) {
		this.totalLimitType = totalLimitType;
	}
	
	

}
