package com.solnodor.sellersbussiness.platform.util.commons;

import android.os.Parcel;

/**
 * Null-safe strings in a Parcel: a flag int (1 = present, 0 = null) before the value.
 */
public class ParcelUtils {

    public static void writeStringToParcel(Parcel out, String s) {
        if (s == null) {
            // The reader must consume this flag and the value in the same order, or every later
            // field shifts.
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(s);
        }
    }

    public static String readStringFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }
}
