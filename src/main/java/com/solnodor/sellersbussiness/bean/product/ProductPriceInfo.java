/*
 * Pairs a price type key with its display text. The fields are public, so they can be read or
 * written directly as well as through the accessors.
 */
package com.solnodor.sellersbussiness.bean.product;

public class ProductPriceInfo {
	public Integer priceTypeKey;
	public String priceTypeText;
	public Integer getPriceTypeKey() {
		return priceTypeKey;
	}
	public String getPriceTypeText() {
		return priceTypeText;
	}
	public void setPriceTypeKey(Integer priceTypeKey) {
		this.priceTypeKey = priceTypeKey;
	}
	public void setPriceTypeText(String priceTypeText) {
		this.priceTypeText = priceTypeText;
	}
	
}
