/*
 * Kinds of transferred object, from login and chat messages to files.
 */
package com.solnodor.sellersbussiness.platform.bean.model;

public enum TranObjectType {
    REGISTER,
    LOGIN,
    LOGOUT,
    FRIENDLOGIN,
    FRIENDLOGOUT,
    CHATMESSAGE,
    UNCONNECTED,
    FILE,
    REFRESH
}
