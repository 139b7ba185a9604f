package com.solnodor.sellersbussiness.butler.order.bean.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * A holiday for in-shop order greetings, fetched from findFestival and kept in the database per
 * year (yeraNum holds Date.getYear(), the year minus 1900, as the list screen queries it).
 */
@Table(name = "InshopFestival")
public class InshopFestival {

	@Column(column = "id")
	private int id;

	@Column(column = "festivalName")
	private String festivalName;

	@Column(column = "festivalDate")
	private Date festivalDate;

	/**
	 * Holds Date.getYear(), the year minus 1900; a query by calendar year finds nothing.
	 */
	@Column(column = "yeraNum")
	private int yeraNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFestivalName() {
		return festivalName;
	}

	public void setFestivalName(String festivalName) {
		this.festivalName = festivalName;
	}

	public Date getFestivalDate() {
		return festivalDate;
	}

	public void setFestivalDate(Date festivalDate) {
		this.festivalDate = festivalDate;
	}

	public int getYeraNum() {
		return yeraNum;
	}

	/**
	 * Must be given the getYear() of the festival date, to match what the list screen queries.
	 */
	public void setYeraNum(int yeraNum) {
		this.yeraNum = yeraNum;
	}
}
