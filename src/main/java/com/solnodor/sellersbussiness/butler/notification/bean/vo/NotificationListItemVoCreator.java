/*
 * Rebuilds NotificationListItemVo objects from a parcel through their Parcel constructor, and
 * makes arrays of them; Android finds it through that class's CREATOR field.
 */
package com.solnodor.sellersbussiness.butler.notification.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationListItemVoCreator implements Parcelable.Creator<NotificationListItemVo> {
	@Override
	public NotificationListItemVo createFromParcel(Parcel source) {
		return new NotificationListItemVo(source);
	}

	@Override
	public NotificationListItemVo[] newArray(int size) {
		return new NotificationListItemVo[size];
	}
}
