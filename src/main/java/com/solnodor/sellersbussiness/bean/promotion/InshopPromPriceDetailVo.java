/*
 * Serializable value object for one detail row of an in-shop promotion: the promotion price and
 * platform price as BigDecimal, a category name, two purchase-limit counts and a string-to-string
 * map. It only stores what callers set and hands it back, with nothing checked or derived.
 */
package com.solnodor.sellersbussiness.bean.promotion;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class InshopPromPriceDetailVo implements Serializable {

	private static final long serialVersionUID = -8908030828121977883L;
	private Long pmInfoId;
	/**
	 * 商品类别
	 */
	private String categoryName;
	/**
	 * 优惠价 
	 */
	private BigDecimal productPromPrice;
	private Integer userPriceLimitNumber;
	/**
	 * 特殊限制 每个ID限购几个
	 */
	private Integer specialPriceLimitNumber;
	/**
	 * Starts as an empty HashMap, so getSubMap gives a usable map until setSubMap replaces it. The
	 * setter keeps the caller's map itself, so later changes made by either side are shared.
	 */
	private Map<String,String> subMap = new HashMap<String, String>();
	/**
	 * 平台价 
	 */
	private BigDecimal yhdPrice;
	
	
	public String getCategoryName() {
		return categoryName;
	}
	public Long getPmInfoId() {
		return pmInfoId;
	}
	public BigDecimal getProductPromPrice() {
		return productPromPrice;
	}
	public Integer getSpecialPriceLimitNumber() {
		return specialPriceLimitNumber;
	}
	public Map<String, String> getSubMap() {
		return subMap;
	}
	public Integer getUserPriceLimitNumber() {
		return userPriceLimitNumber;
	}
	public BigDecimal getYhdPrice() {
		return yhdPrice;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setPmInfoId(Long pmInfoId) {
		this.pmInfoId = pmInfoId;
	}
	public void setProductPromPrice(BigDecimal productPromPrice) {
		this.productPromPrice = productPromPrice;
	}
	public void setSpecialPriceLimitNumber(Integer specialPriceLimitNumber) {
		this.specialPriceLimitNumber = specialPriceLimitNumber;
	}
	public void setSubMap(Map<String, String> subMap) {
		this.subMap = subMap;
	}
	public void setUserPriceLimitNumber(Integer userPriceLimitNumber) {
		this.userPriceLimitNumber = userPriceLimitNumber;
	}
	public void setYhdPrice(BigDecimal yhdPrice) {
		this.yhdPrice = yhdPrice;
	}
}
