/*
 * Serves as the CREATOR of NotificationListSelectableItemVo. Android uses it to rebuild one from a
 * parcel through its Parcel constructor, selected flag included, and to build arrays of that type.
 */
package com.solnodor.sellersbussiness.butler.notification.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationListSelectableItemVoCreator implements Parcelable.Creator<NotificationListSelectableItemVo> {
	@Override
	public NotificationListSelectableItemVo createFromParcel(Parcel source) {
		return new NotificationListSelectableItemVo(source);
	}

	@Override
	public NotificationListSelectableItemVo[] newArray(int size) {
		return new NotificationListSelectableItemVo[size];
	}
}
