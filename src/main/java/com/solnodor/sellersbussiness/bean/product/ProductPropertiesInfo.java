/*
 * Groups a main title and a subtitle with a list of per-variant property entries, as a
 * serializable bean with plain accessors and no validation.
 */
package com.solnodor.sellersbussiness.bean.product;

import java.util.List;

public class ProductPropertiesInfo implements java.io.Serializable{
	
	private static final long serialVersionUID = 1L;
	private String productMainTitle;
	private String productSubTitle;
	/**
	 * The setter stores the caller's list reference, not a copy, so later changes to that list
	 * show through the getter. The field stays null until it is set.
	 */
	private List<SubProductPropertiesInfo> subProductPropertiesList;
	public String getProductMainTitle() {
		return productMainTitle;
	}
	public String getProductSubTitle() {
		return productSubTitle;
	}
	public List<SubProductPropertiesInfo> getSubProductPropertiesList() {
		return subProductPropertiesList;
	}
	public void setProductMainTitle(String productMainTitle) {
		this.productMainTitle = productMainTitle;
	}
	public void setProductSubTitle(String productSubTitle) {
		this.productSubTitle = productSubTitle;
	}
	public void setSubProductPropertiesList(
			List<SubProductPropertiesInfo> subProductPropertiesList) {
		this.subProductPropertiesList = subProductPropertiesList;
	}
	
}
