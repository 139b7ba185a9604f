/*
 * Runs a caller's work on a new background thread and hands its result back through a Handler to
 * the output callback, carried in a Bundle under the key "data". transType, set at construction,
 * picks how the value is packed and unpacked: String, Boolean or Parcelable, matched ignoring
 * case. Each execute call starts one thread and sends one message.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

/**
 * 使用handler同步更新UI
 */
public class ThreadHandlerLoadUtils {

    public static final String TRANS_TYPE_STR      = "String";
    public static final String TRANS_TYPE_BOOL     = "Boolean";
    public static final String TRANS_TYPE_PARCEL   = "Parcelable";

    /**
     * Read both when packing on the worker thread and when unpacking on the handler's thread, so
     * it should stay unchanged while an execute is in flight.
     */
    private String transType;

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    /**
     * new出来之后调用方法
     */
    public ThreadHandlerLoadUtils(String transType) {
        this.transType = transType;
    }

    /**
     * 执行当前操作, 需要使用回调
     */
    public void execute(final InputCallback input, final OutputCallback output) {
        // The no-argument Handler binds to the looper of the thread calling execute, so execute
        // needs a thread with a looper, such as the main thread, and output runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Bundle bundle = msg.getData();
                Object o = null;
                if (TRANS_TYPE_STR.equalsIgnoreCase(transType)) {
                    o = bundle.getString("data");
                } else if (TRANS_TYPE_BOOL.equalsIgnoreCase(transType)) {
                    // getBoolean returns false when nothing was stored, so output sees a null
                    // result and a false result alike.
                    o = bundle.getBoolean("data");
                } else if (TRANS_TYPE_PARCEL.equalsIgnoreCase(transType)) {
                    o = bundle.getParcelable("data");
                }

                // output is called even when input returned null or transType matches none of the
                // three types; data is then null, or false for Boolean.
                output.handle(o);
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle bundle = new Bundle();

                Object obj = input.handle();
                if (obj != null) {
                    // The casts require input to return the type named by transType; on a mismatch
                    // the cast throws on the worker thread and no message is sent.
                    if (TRANS_TYPE_STR.equalsIgnoreCase(transType)) {
                        bundle.putString("data", (String)obj);
                    } else if (TRANS_TYPE_BOOL.equalsIgnoreCase(transType)) {
                        bundle.putBoolean("data", (Boolean) obj);
                    } else if (TRANS_TYPE_PARCEL.equalsIgnoreCase(transType)) {
                        bundle.putParcelable("data", (Parcelable) obj);
                    }
                }

                msg.setData(bundle);
                // Sending a message rather than calling output directly moves delivery from the
                // worker thread to the handler's thread.
                handler.sendMessage(msg);
            }
        };

        new Thread(runnable).start();
    }

    /**
     * 异步处理, 回调本地方法
     */
    public interface InputCallback {
        Object handle();
    }

    /**
     * 实现了InputCallback的返回值
     * Note: 实现方法中若需要操作Activity中的对象, 必须为Activity中的对象
     */
    public interface OutputCallback {
        void handle(Object data);
    }

}
