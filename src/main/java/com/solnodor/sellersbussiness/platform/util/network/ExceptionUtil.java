/*
 * Turns an exception into a failure message for the user, either shown as a toast or returned as
 * text. Both methods test the specific socket types first, because SocketTimeoutException and
 * SocketException are themselves IOExceptions and would otherwise fall into the IOException
 * branch. A CommException with a non-null message is the one case that changes the outcome: its
 * own text is returned, or its toast is shown longer.
 */
package com.solnodor.sellersbussiness.platform.util.network;

import android.content.Context;
import android.widget.Toast;

import com.solnodor.sellersbussiness.platform.util.commons.CommException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

public class ExceptionUtil {

    /**
     * Product id that the one-argument ConvertReasonForFailure passes; every id other than
     * JIAOYOU_CLIENT_PRODUCTID, null included, takes the general branch.
     */
    private static final String FENLEI_CLIENT_PRODUCTID = "1";

    private static final String JIAOYOU_CLIENT_PRODUCTID = "5";


    /**
     * Every branch shows the same network-failure text; the exception type only chooses the
     * duration, which is long for a CommException with a non-null message.
     */
    public static void ToastReasonForFailure(Context context, Exception e) {


            if (e instanceof SocketTimeoutException) {
                Toast.makeText(context, "网络连接失败，请重试。", Toast.LENGTH_SHORT).show();

            } else if (e instanceof SocketException) {
                Toast.makeText(context, "网络连接失败，请重试。", Toast.LENGTH_SHORT).show();

            } else if (e instanceof IOException) {
                Toast.makeText(context, "网络连接失败，请重试。", Toast.LENGTH_SHORT).show();

            } else if (e instanceof CommException) {
                int toastLength = Toast.LENGTH_SHORT;
                if (e.getMessage() != null) {
                    toastLength = Toast.LENGTH_LONG;
                }
                Toast.makeText(context, "网络连接失败，请重试。", toastLength).show();

            } else {
                Toast.makeText(context, "网络连接失败，请重试。", Toast.LENGTH_SHORT).show();
            }


    }


    public static String ConvertReasonForFailure(Exception e) {

        return ConvertReasonForFailure(e, FENLEI_CLIENT_PRODUCTID);
    }

    /**
     * 分类信息 与 校友圈处理错误提示
     *
     * @param e
     * @param productId
     * @return
     */
    public static String ConvertReasonForFailure(Exception e, String productId) {
        // Only this product separates outcomes: a SocketException is reported as a system fault, a
        // JSONException as a data error, and timeouts and other I/O errors as network trouble.
        if (JIAOYOU_CLIENT_PRODUCTID.equals(productId)) {
            if (e instanceof SocketTimeoutException) {
                return "网络有问题，请重试";

            } else if (e instanceof SocketException) {
                return "系统出问题了，正在抢修";

            } else if (e instanceof IOException) {
                return "网络有问题，请重试";

            } else if (e instanceof JSONException) {
                return "数据错误，请反馈一下吧";

            } else if (e instanceof CommException) {
                String res = "网络有问题，请重试";
                if (e.getMessage() != null) {
                    res = e.getMessage();
                }
                return res;

            } else {
                return "网络有问题，请重试";
            }
        }
        if (e instanceof SocketTimeoutException) {
            return "网络连接失败，请重试。";

        } else if (e instanceof SocketException) {
            return "网络连接失败，请重试。";

        } else if (e instanceof IOException) {
            return "网络连接失败，请重试。";

        } else if (e instanceof JSONException) {
            return "网络连接失败，请重试。";

        } else if (e instanceof CommException) {
            String res = "网络连接失败，请重试。";
            if (e.getMessage() != null) {
                res = e.getMessage();
            }
            return res;

        } else {
            return "网络连接失败，请重试。";
        }
    }

}
