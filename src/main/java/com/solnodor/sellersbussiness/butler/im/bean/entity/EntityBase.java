package com.solnodor.sellersbussiness.butler.im.bean.entity;

import java.io.Serializable;

/**
 * Base of the entities stored with DbUtils: the auto-increment key column "id".
 */
public class EntityBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
