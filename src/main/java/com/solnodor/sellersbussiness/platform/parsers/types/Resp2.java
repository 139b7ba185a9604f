/*
 * Carries the same info code and text as Resp, plus a third string, mResult, with its own getter
 * and setter. The code and text travel as a Parcel through writeToParcel and the protected
 * constructor, which CREATOR calls.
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
public class Resp2 implements BaseType, Parcelable {

    private String mInfocode;

    private String mInfotext;

    /**
     * Extra result string, and unlike the other two fields its accessors keep the m prefix in
     * their names.
     */
    private String mResult;

    public String getmResult() {
        return mResult;
    }

    public void setmResult(String mResult) {
        this.mResult = mResult;
    }

    public Resp2() {
        super();
    }

    /**
     * Reads code then text, matching the order in writeToParcel, so the two methods must change
     * together.
     */
    protected Resp2(final Parcel in) {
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
        // Zero, because the fields are plain strings with no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by name when it unparcels a Resp2, so its name and its public
     * static form must stay as they are.
     */
    public static final Parcelable.Creator<Resp2> CREATOR = new Parcelable.Creator<Resp2>() {
        @Override
        public Resp2 createFromParcel(final Parcel in) {
            return new Resp2(in);
        }

        @Override
        public Resp2[] newArray(final int size) {
            return new Resp2[size];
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
