package com.solnodor.sellersbussiness.platform.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable written with writeToParcel and rebuilt from a Parcel through its CREATOR field.
 */
public class AppVersionUpdateVo implements Parcelable {
	public String versionCode;// 新版本号
	public String url;// 更新包地址
	public List<String> contents;// 更新内容
	/**
	 * Kept as a String flag, not a boolean; callers compare its text value.
	 */
	public String forceUpdateFlg;// 强制更新

	/**
	 * @return the versionCode
	 */
	public String getVersionCode() {
		return versionCode;
	}

	/**
	 * @param versionCode
	 *            the versionCode to set
	 */
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the contents
	 */
	public List<String> getContents() {
		return contents;
	}

	/**
	 * @param contents
	 *            the contents to set
	 */
	public void setContents(List<String> contents) {
		this.contents = contents;
	}

	/**
	 * @return the forceUpdateFlg
	 */
	public String getForceUpdateFlg() {
		return forceUpdateFlg;
	}

	/**
	 * @param forceUpdateFlg
	 *            the forceUpdateFlg to set
	 */
	public void setForceUpdateFlg(String forceUpdateFlg) {
		this.forceUpdateFlg = forceUpdateFlg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * 将类的数据写入外部提供的Parcel中.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the wire order; any reader must call readString, readString,
		// readArrayList, readString in exactly this sequence or values shift.
		dest.writeString(versionCode);
		dest.writeString(url);
		// writeList on a null list writes a null marker, so contents stays null on the other side
		// rather than empty.
		dest.writeList(contents);
		dest.writeString(forceUpdateFlg);
	}

	public static final Parcelable.Creator<AppVersionUpdateVo> CREATOR = new Parcelable.Creator<AppVersionUpdateVo>() {
		@SuppressWarnings("unchecked")
		@Override
		public AppVersionUpdateVo createFromParcel(Parcel in) {
			AppVersionUpdateVo vo = new AppVersionUpdateVo();
			vo.versionCode = in.readString();
			vo.url = in.readString();
			vo.contents = in.readArrayList(AppVersionUpdateVo.class.getClassLoader());
			vo.forceUpdateFlg = in.readString();
			return vo;
		}

		@Override
		public AppVersionUpdateVo[] newArray(int size) {
			return new AppVersionUpdateVo[size];
		}
	};

}
