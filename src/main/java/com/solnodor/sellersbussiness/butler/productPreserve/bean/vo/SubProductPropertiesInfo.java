/*
 * Holds one sub-product's sale data as plain properties: its merchant item number, id,
 * main-product flag, two prices, stock and stock type, along with its attribute list. It is the
 * element type of the list held by ProductPropertiesInfo.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.bean.vo;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;

import java.util.List;

/**
 * 分类属性封装
 * SubProductPropertiesInfo.java
 */
public class SubProductPropertiesInfo extends ActionBean{
	
	private static final long serialVersionUID = 1L;

	// 商家货号
	private String outerId;
	
	// 商品id (当前是子产品 此id存放子产品id )
	private Long subProductId;;
	
	// 是否是主产品 true-主产品; false-非主产品
	private boolean isMainProduct;
	
	// 产品平台价
	private Double yhdPrice;
	
	// 产品市场价
	private Double marketPrice;
	
	// 商品库存
	private Long stock;
	
	// 库存类型
	private Integer stockType;
	
	// 产品属性列表
	private List<SubProductAttributeVo> attributeList;

	public String getOuterId() {
		return outerId;
	}

	public void setOuterId(String outerId) {
		this.outerId = outerId;
	}

	/**
	 * Primitive boolean, so an unset flag reads as false; under JavaBeans naming this
	 * isMainProduct/setMainProduct pair exposes the property as "mainProduct".
	 */
	public boolean isMainProduct() {
		return isMainProduct;
	}

	public void setMainProduct(boolean isMainProduct) {
		this.isMainProduct = isMainProduct;
	}

	public void setYhdPrice(Double yhdPrice) {
		this.yhdPrice = yhdPrice;
	}

	public void setMarketPrice(Double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public Double getYhdPrice() {
		return yhdPrice;
	}

	public Double getMarketPrice() {
		return marketPrice;
	}

	public Long getStock() {
		return stock;
	}

	public void setStock(Long stock) {
		this.stock = stock;
	}

	public Integer getStockType() {
		return stockType;
	}

	public void setStockType(Integer stockType) {
		this.stockType = stockType;
	}

	/**
	 * Returns the stored list itself, so edits by the caller change this object; it is null until
	 * set.
	 */
	public List<SubProductAttributeVo> getAttributeList() {
		return attributeList;
	}

	public void setAttributeList(List<SubProductAttributeVo> attributeList) {
		this.attributeList = attributeList;
	}

	public Long getSubProductId() {
		return subProductId;
	}

	public void setSubProductId(Long subProductId) {
		this.subProductId = subProductId;
	}
	
}
