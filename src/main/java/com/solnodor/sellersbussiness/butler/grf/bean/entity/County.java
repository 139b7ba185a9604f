/*
 * Maps one row of the xUtils "county" table to an object holding a display name, its own id and a
 * city id, each field bound to a column of the same name; the class is also Serializable so it can
 * be passed whole.
 */
package com.solnodor.sellersbussiness.butler.grf.bean.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.io.Serializable;

@Table(name = "county")
public class County implements BaseType, Serializable {
	private static final long serialVersionUID = -691970874152428964L;
	/**
	 * A plain Long column with no relation annotation, so loading a county does not load a city
	 * with it.
	 */
	@Column(column = "cityId")
	private Long cityId;

	@Column(column = "countyCname")
	private String countyCname;

	/**
	 * Marked NoAutoIncrement, so the id is not generated on insert and must be set before saving.
	 */
	@Column(column = "id")
	@NoAutoIncrement
	private Long id;

	public Long getCityId() {
		return cityId;
	}

	public String getCountyCname() {
		return countyCname;
	}

	public Long getId() {
		return id;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public void setCountyCname(String countyCname) {
		this.countyCname = countyCname;
	}

	public void setId(Long id) {
		this.id = id;
	}

}
