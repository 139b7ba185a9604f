/*
 * Pairs a price type key with text describing what filtering by that type returns; both fields are
 * public, so they can be read or set directly as well as through the accessors.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.bean.vo;

public class ProductPriceInfo {
	
	//价格类型
    public Integer priceTypeKey;
	
    //当价格类型作为查询删选时，该字段标注了每个价格类型可以查询筛选到什么样的结果
    public String priceTypeText;

	public Integer getPriceTypeKey() {
		return priceTypeKey;
	}

	public void setPriceTypeKey(Integer priceTypeKey) {
		this.priceTypeKey = priceTypeKey;
	}

	public String getPriceTypeText() {
		return priceTypeText;
	}

	public void setPriceTypeText(String priceTypeText) {
		this.priceTypeText = priceTypeText;
	}

}
