/*
 * Acts as the CREATOR of NotificationVo, rebuilding one from a parcel through its Parcel
 * constructor and making arrays of that type.
 */
package com.solnodor.sellersbussiness.butler.notification.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationVoCreator implements Parcelable.Creator<NotificationVo> {
	@Override
	public NotificationVo createFromParcel(Parcel source) {
		return new NotificationVo(source);
	}

	@Override
	public NotificationVo[] newArray(int size) {
		return new NotificationVo[size];
	}
}
