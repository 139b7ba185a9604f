/*
 * Adds a selected flag to a notification item, for list views that mark items. The flag travels
 * through a parcel as one byte after the parent's fields.
 */
package com.solnodor.sellersbussiness.butler.notification.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationListSelectableItemVo extends NotificationListItemVo {
	
	/**
	 * Transient, so Java serialization drops it, but writeToParcel still sends it.
	 */
	private transient boolean selected = false;
	
	public NotificationListSelectableItemVo() {
		super();
	}

	public NotificationListSelectableItemVo(Parcel parcel) {
		super(parcel);
		selected = parcel.readByte() == 1;
	}
	
	/**
	 * Copies the five base fields into a new object. selected starts false whatever the source,
	 * and the source must not be null.
	 */
	public static NotificationListSelectableItemVo toSelectable(NotificationListItemVo vo) {
		final NotificationListSelectableItemVo notify = new NotificationListSelectableItemVo();
		notify.setId(vo.getId());
		notify.setEffectTime(vo.getEffectTime());
		notify.setTitle(vo.getTitle());
		notify.setHasRead(vo.getHasRead());
		notify.setInshopNoticeMerchantId(vo.getInshopNoticeMerchantId());
		return notify;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "NotificationListSelectableItemVo [id=" + id + ", title="
				+ title + ", effectTime=" + effectTime + ", hasRead=" + hasRead
				+ ", inshopNoticeMerchantId=" + inshopNoticeMerchantId
				+ ", selected=" + selected + "]";
	}

	public void toggle() {
		this.selected = !this.selected;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Parent fields go first, then 1 for selected or 0 for not selected, which is the order
		// the Parcel constructor reads back.
		super.writeToParcel(parcel, flags);
		parcel.writeByte((byte)(selected ? 1 : 0));
	}
	
	public static final Parcelable.Creator<NotificationListSelectableItemVo> CREATOR = new NotificationListSelectableItemVoCreator();

}
