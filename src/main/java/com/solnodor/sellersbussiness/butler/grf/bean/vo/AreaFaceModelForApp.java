/*
 * Serializable holder of a return address split into province, city, county and area parts, with
 * ids kept for province and city only, so it can travel as a Serializable extra in an Intent or
 * Bundle.
 */
package com.solnodor.sellersbussiness.butler.grf.bean.vo;

import java.io.Serializable;

/**
 * The merchant's default return address of a return request: province, city and county with
 * their ids, and the street part in areaName.
 */
public class AreaFaceModelForApp implements Serializable {

	/**
	 * Fixed at 1 so serialized copies keep loading while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private Long provinceId;
	private String provinceName;
	private Long cityId;
	private String cityName;
	/**
	 * The county has a name but no id field.
	 */
	private String countyName;
	private String areaName;

	public Long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Long provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
