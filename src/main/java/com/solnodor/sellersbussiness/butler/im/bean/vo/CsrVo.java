package com.solnodor.sellersbussiness.butler.im.bean.vo;

/**
 * An online customer-service rep a customer can be transferred to.
 */
public class CsrVo {

	private String id;
	private String name;
	private String img;
	private String onlineStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setOnlineStatus(String onlineStatus) {
		this.onlineStatus = onlineStatus;
	}
}
