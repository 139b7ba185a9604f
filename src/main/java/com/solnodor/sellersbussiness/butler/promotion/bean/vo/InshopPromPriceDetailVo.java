/*
 * Holds the per-item detail of a special-price promotion: a detail id, purchase limits for the
 * special price and the member price, promotional and supply prices as BigDecimal, a category name
 * and a string map of sub-product data. Beyond its accessors it has no logic. subMap starts as an
 * empty HashMap, so reading it before any set gives an empty map rather than null.
 */
package com.solnodor.sellersbussiness.butler.promotion.bean.vo;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类 <code>InshopPromPriceDetailVo</code> 
 * @Description:商品特价促销  商品促销详情Vo
 */
public class InshopPromPriceDetailVo implements Serializable {
	private static final long serialVersionUID = -8908030828121977883L;
	/**
	 * 商品促销详情Id
	 */
	private Long pmInfoId;
	/**
	 * 特价限购数量
	 */
	private Integer specialPriceLimitNumber;
	/**
	 * 会员价限购数量
	 */
	private Integer userPriceLimitNumber;
	/**
	 * 商品促销价
	 */
	private BigDecimal productPromPrice;
	/**
	 * 供货价
	 */
	private BigDecimal yhdPrice;
	
	private String categoryName;
	/**
	 * 子商品的信息
	 */
	private Map<String ,String > subMap = new HashMap <String ,String >();
	
	
	public Long getPmInfoId() {
		return pmInfoId;
	}
	public void setPmInfoId(Long pmInfoId) {
		this.pmInfoId = pmInfoId;
	}
	public Integer getSpecialPriceLimitNumber() {
		return specialPriceLimitNumber;
	}
	public void setSpecialPriceLimitNumber(Integer specialPriceLimitNumber) {
		this.specialPriceLimitNumber = specialPriceLimitNumber;
	}
	public Integer getUserPriceLimitNumber() {
		return userPriceLimitNumber;
	}
	public void setUserPriceLimitNumber(Integer userPriceLimitNumber) {
		this.userPriceLimitNumber = userPriceLimitNumber;
	}
	public BigDecimal getProductPromPrice() {
		return productPromPrice;
	}
	public void setProductPromPrice(BigDecimal productPromPrice) {
		this.productPromPrice = productPromPrice;
	}
	public BigDecimal getYhdPrice() {
		return yhdPrice;
	}
	public void setYhdPrice(BigDecimal yhdPrice) {
		this.yhdPrice = yhdPrice;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public Map<String, String> getSubMap() {
		return subMap;
	}
	public void setSubMap(Map<String, String> subMap) {
		this.subMap = subMap;
	}  
	
}
