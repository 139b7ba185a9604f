/*
 * Declares typed read and write operations on key-value pairs, plus key removal, with every call
 * taking a Context; each read also takes a default value parameter.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.content.Context;

/**
 * 缓存多进程共享内存
 */
public interface ICrossProcessPersistent {
    boolean getBoolean(Context context , String key, boolean defValue);
    int getInt(Context context ,String key, int defValue);
    long getLong(Context context, String key, long defValue);
    String getString(Context context, String key, String defValue);

    void saveBoolean(Context context, String key, boolean value);
    void saveInt(Context context, String key, int value);
    void saveLong(Context context, String key, long value);
    void saveString(Context context, String key, String value);
    void removeKey(Context context, String key);
}
