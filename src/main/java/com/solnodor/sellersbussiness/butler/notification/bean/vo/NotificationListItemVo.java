/*
 * Carries one notification row (id, title, effect time, read flag and merchant id) and passes it
 * between Android components as a Parcelable. equals and hashCode use id alone, so hash sets and
 * list lookups match items by id. Subclasses append their own fields after the ones written here,
 * so they share this class's parcel order.
 */
package com.solnodor.sellersbussiness.butler.notification.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.util.Date;

public class NotificationListItemVo implements Parcelable, BaseType {

    protected Long id;

    protected String title;

    protected Date effectTime;

    protected Integer hasRead;

    protected Long inshopNoticeMerchantId;

	public NotificationListItemVo() {
		super();
	}

	/**
	 * Reads in the exact order writeToParcel writes: id, title, effectTime as a Serializable,
	 * hasRead, then the merchant id.
	 */
	public NotificationListItemVo(Parcel parcel) {
		id = parcel.readLong();
		title = parcel.readString();
		effectTime = (Date) parcel.readSerializable();
		hasRead = parcel.readInt();
		inshopNoticeMerchantId = parcel.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Two items are equal when their ids are equal, or both null, whatever their titles, dates or
	 * read flags.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NotificationListItemVo other = (NotificationListItemVo) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	public Date getEffectTime() {
		return effectTime;
	}

	public Integer getHasRead() {
		return hasRead;
	}
	
	public Long getId() {
		return id;
	}

	public Long getInshopNoticeMerchantId() {
		return inshopNoticeMerchantId;
	}

	public String getTitle() {
		return title;
	}
	
	public boolean hasRead() {
		return hasRead == HAS_READ;
	}

	/**
	 * Mixes only id, which keeps it consistent with equals. Id 5 gives 31 * 1 + 5 = 36, and a null
	 * id gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public void setEffectTime(Date effectTime) {
		this.effectTime = effectTime;
	}

	public void setHasRead(Integer hasRead) {
		this.hasRead = hasRead;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setInshopNoticeMerchantId(Long inshopNoticeMerchantId) {
		this.inshopNoticeMerchantId = inshopNoticeMerchantId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "NotificationListItemVo [id=" + id + ", title=" + title
				+ ", effectTime=" + effectTime + ", hasRead=" + hasRead
				+ ", inshopNoticeMerchantId=" + inshopNoticeMerchantId + "]";
	}

	/**
	 * Subclass writeToParcel methods call this first and then write their own fields, so changing
	 * the order here shifts every subclass read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeSerializable(effectTime);
		dest.writeInt(hasRead);
		dest.writeLong(inshopNoticeMerchantId);
	}

	public static final Parcelable.Creator<NotificationListItemVo> CREATOR = new NotificationListItemVoCreator();
	
	/**
	 * Values stored in hasRead: 0 for unread, 1 for read.
	 */
	public static final Integer NO_READ = 0;
	
	public static final Integer HAS_READ = 1;

}
