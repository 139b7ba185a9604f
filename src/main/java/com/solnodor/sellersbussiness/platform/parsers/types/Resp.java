/*
 * Carries the info code and info text of a response and lets Android move it between components as
 * a Parcel. writeToParcel writes the two strings, and the protected Parcel constructor, reached
 * through CREATOR, reads them back.
 */
package com.solnodor.sellersbussiness.platform.parsers.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.solnodor.sellersbussiness.platform.util.commons.BaseType;
import com.solnodor.sellersbussiness.platform.util.commons.ParcelUtils;

/**
 * 服务器返回的状态码基类<br>
 * <p>
 * <p>
 * infocode 有4种类型
 * 0 正常
 * 1 非法请求
 * 2 数据限制,权限
 * 3 非预期错误
 * <p>
 * infotext 在infocode非0情况下有意义<br>
 * 有可能为""，依业务逻辑，提示客户端一个错误信息
 */
public class Resp implements BaseType, Parcelable {

    private String mInfocode;

    private String mInfotext;

    public Resp() {
        super();
    }

    /**
     * Reads code then text, the same order writeToParcel writes them, and a change to either side
     * must be made on both.
     */
    protected Resp(final Parcel in) {
        mInfocode = ParcelUtils.readStringFromParcel(in);
        mInfotext = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public void writeToParcel(final Parcel out, final int flag) {
        ParcelUtils.writeStringToParcel(out, mInfocode);
        ParcelUtils.writeStringToParcel(out, mInfotext);
    }

    @Override
    public int describeContents() {
        // Zero, because the object holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild a Resp from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<Resp> CREATOR = new Parcelable.Creator<Resp>() {
        @Override
        public Resp createFromParcel(final Parcel in) {
            return new Resp(in);
        }

        @Override
        public Resp[] newArray(final int size) {
            return new Resp[size];
        }
    };

    public String getInfocode() {
        return mInfocode;
    }

    public void setInfocode(final String infocode) {
        mInfocode = infocode;
    }

    public String getInfotext() {
        return mInfotext;
    }

    public void setInfotext(final String infotext) {
        mInfotext = infotext;
    }
}
