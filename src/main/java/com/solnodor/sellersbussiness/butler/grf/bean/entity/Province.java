/*
 * Maps one row of the xUtils "province" table to an object with an id column and a provinceCname
 * column, through plain getters and setters.
 */
package com.solnodor.sellersbussiness.butler.grf.bean.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 省份
 */
@Table(name = "province")
public class Province implements Serializable{
	
	private static final long serialVersionUID = 3480973721195063562L;
	/**
	 * 省份id  
	 */
	@NoAutoIncrement
	@Column(column = "id")
	private Long id;
	
	@Column(column = "provinceCname")
	private String provinceCname;
	
	
	public Long getId() {
		return id;
	}

	public String getProvinceCname() {
		return provinceCname;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setProvinceCname(String provinceCname) {
		this.provinceCname = provinceCname;
	}
	
}
