package com.solnodor.sellersbussiness.butler.order.bean.vo;

/**
 * One node of the return address (a province, city or county) offered in the address spinners.
 */
public class SendBackAddress {

	private Long id;
	/**
	 * Links a city to its province and a county to its city; the spinners choose children by this
	 * id.
	 */
	private Long parentId;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
