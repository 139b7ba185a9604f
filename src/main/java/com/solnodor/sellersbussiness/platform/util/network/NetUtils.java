package com.solnodor.sellersbussiness.platform.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network state helpers.
 */
public class NetUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when no network is active. Callers below check for that.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnection(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi" on Wi-Fi, otherwise the mobile APN name (e.g. "cmwap", which NetworkProxy.setApn
     * maps to a proxy); null without a network.
     */
    public static String getNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return null;
        }
        // getExtraInfo can itself be null on a mobile network without an APN name.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getExtraInfo();
    }

    /**
     * "WIFI" on Wi-Fi, the mobile sub-type name (e.g. "LTE") otherwise, "" without a network.
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        // On Wi-Fi getTypeName gives "WIFI". On mobile the sub-type name comes from the radio,
        // e.g. "LTE" or "HSPA".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? info.getTypeName() : info.getSubtypeName();
    }

    /**
     * The first IPv4 address of a non-loopback interface, or "" if there is none.
     */
    public static String getLocalHostIp() {
        try {
            // The address returned depends on the order in which the system lists interfaces. On a
            // SocketException the method gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return "";
    }
}
