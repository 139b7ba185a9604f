/*
 * Holds a notification category's name, message type and subtype, and lets Android pass it between
 * components as a Parcelable.
 */
package com.solnodor.sellersbussiness.butler.notification.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

public class NotificationCateItemVo implements Parcelable, BaseType {
	protected String name;

	private Integer msgType;

	private Integer subMsgType;

	public NotificationCateItemVo() {
		super();
	}

	/**
	 * Must read fields in the same order and count that writeToParcel writes them, which here is
	 * name alone.
	 */
	public NotificationCateItemVo(Parcel parcel) {
		name = parcel.readString();
	}

	/**
	 * Android calls createFromParcel to rebuild an item through the Parcel constructor, and
	 * newArray to make arrays of it.
	 */
	public static final Parcelable.Creator<NotificationCateItemVo> CREATOR = new Parcelable.Creator<NotificationCateItemVo>() {
		@Override
		public NotificationCateItemVo createFromParcel(Parcel source) {
			return new NotificationCateItemVo(source);
		}

		@Override
		public NotificationCateItemVo[] newArray(int size) {
			return new NotificationCateItemVo[size];
		}
	};

	/**
	 * Sets all three fields directly with no checks, so null type codes are accepted.
	 */
	public NotificationCateItemVo(String name, Integer msgType,
			Integer subMsgType) {
		super();
		this.name = name;
		this.msgType = msgType;
		this.subMsgType = subMsgType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Integer getMsgType() {
		return msgType;
	}

	public String getName() {
		return name;
	}

	public Integer getSubMsgType() {
		return subMsgType;
	}

	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubMsgType(Integer subMsgType) {
		this.subMsgType = subMsgType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
	}

}
