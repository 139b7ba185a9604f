/*
 * Holds a single label and value pair tagged with a product code, as a bean that extends
 * ActionBean. Its plain accessors have no validation or defaults, so unset fields read as null.
 */
package com.solnodor.sellersbussiness.butler.productPreserve.bean.vo;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;

public class SubProductAttributeVo extends ActionBean {
	private static final long serialVersionUID = 7746502660569279300L;
	
	private String label;
	private String productCode;
	private String value;
	
	
	public String getLabel() {
		return label;
	}
	public String getProductCode() {
		return productCode;
	}
	public String getValue() {
		return value;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
