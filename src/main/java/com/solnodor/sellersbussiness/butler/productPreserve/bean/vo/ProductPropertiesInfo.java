/*
 * Groups a product's main title and subtitle with the list of its sub-products' properties, one
 * SubProductPropertiesInfo per sub-product, as a Serializable bean with plain getters and setters.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.bean.vo;

import java.io.Serializable;
import java.util.List;

public class ProductPropertiesInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;

	// 产品主标题 一级标题
	private String productMainTitle;

	// 产品子标题 二级标题
	private String productSubTitle;
	
	// 子产品属性列表
	private List<SubProductPropertiesInfo> subProductPropertiesList;

	public String getProductMainTitle() {
		return productMainTitle;
	}

	public void setProductMainTitle(String productMainTitle) {
		this.productMainTitle = productMainTitle;
	}

	public String getProductSubTitle() {
		return productSubTitle;
	}

	public void setProductSubTitle(String productSubTitle) {
		this.productSubTitle = productSubTitle;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show in this object; it is
	 * null until the setter is called.
	 */
	public List<SubProductPropertiesInfo> getSubProductPropertiesList() {
		return subProductPropertiesList;
	}

	public void setSubProductPropertiesList(
			List<SubProductPropertiesInfo> subProductPropertiesList) {
		this.subProductPropertiesList = subProductPropertiesList;
	};

}
