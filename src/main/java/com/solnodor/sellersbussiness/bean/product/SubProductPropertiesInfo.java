/*
 * Describes one sub-product variant: its attribute list, prices, stock figures, outer id and
 * whether it is the main product. It is a bean with plain accessors that extends ActionBean.
 */
package com.solnodor.sellersbussiness.bean.product;

import java.util.List;

public class SubProductPropertiesInfo extends com.solnodor.sellersbussiness.parse.beans.ActionBean {
	private static final long serialVersionUID = 1L;
	private List<SubProductAttributeVo> attributeList;
    /**
     * This is a primitive boolean, so it defaults to false and can never be null. With
     * isMainProduct() and setMainProduct(), bean introspection exposes it as a property named
     * mainProduct.
     */
    private boolean isMainProduct;
    private Double marketPrice;
    private String outerId;
    /**
     * Stock and stockType are independent nullable values; nothing here checks them or combines
     * them.
     */
    private Long stock;
    private Integer stockType;
    private Long subProductId;
    private Double yhdPrice;
	public List<SubProductAttributeVo> getAttributeList() {
		return attributeList;
	}
	public Double getMarketPrice() {
		return marketPrice;
	}
	public String getOuterId() {
		return outerId;
	}
	public Long getStock() {
		return stock;
	}
	public Integer getStockType() {
		return stockType;
	}
	public Long getSubProductId() {
		return subProductId;
	}
	public Double getYhdPrice() {
		return yhdPrice;
	}
	public boolean isMainProduct() {
		return isMainProduct;
	}
	public void setAttributeList(List<SubProductAttributeVo> attributeList) {
		this.attributeList = attributeList;
	}
	public void setMainProduct(boolean isMainProduct) {
		this.isMainProduct = isMainProduct;
	}
	public void setMarketPrice(Double marketPrice) {
		this.marketPrice = marketPrice;
	}
	public void setOuterId(String outerId) {
		this.outerId = outerId;
	}
	public void setStock(Long stock) {
		this.stock = stock;
	}
	public void setStockType(Integer stockType) {
		this.stockType = stockType;
	}
	public void setSubProductId(Long subProductId) {
		this.subProductId = subProductId;
	}
	public void setYhdPrice(Double yhdPrice) {
		this.yhdPrice = yhdPrice;
	}
}
