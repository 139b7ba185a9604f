/*
 * Maps one row of the xUtils "city" table to an object holding a display name, its own id and a
 * province id, each field bound to a column of the same name; the class is also Serializable so it
 * can be passed whole.
 */
package com.solnodor.sellersbussiness.butler.grf.bean.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.io.Serializable;

@Table(name = "city")
public class City implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	@Column(column = "cityCname")
	private String cityCname;

	/**
	 * Marked NoAutoIncrement, so the database does not generate this id on insert; the value set
	 * here is the one stored.
	 */
	@Column(column = "id")
	@NoAutoIncrement
	private Long id;

	@Column(column = "provinceId")
	private Long provinceId;

	public String getCityCname() {
		return cityCname;
	}

	public Long getId() {
		return id;
	}

	public Long getProvinceId() {
		return provinceId;
	}

	public void setCityCname(String cityCname) {
		this.cityCname = cityCname;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setProvinceId(Long provinceId) {
		this.provinceId = provinceId;
	}

}
