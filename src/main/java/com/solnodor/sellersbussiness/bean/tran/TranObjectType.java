/*
 * Names nine fixed kinds, from REGISTER and LOGIN through CHATMESSAGE, FILE and REFRESH.
 */
package com.solnodor.sellersbussiness.bean.tran;

public enum TranObjectType {
	REGISTER, LOGIN, LOGOUT, FRIENDLOGIN, FRIENDLOGOUT,
	CHATMESSAGE, UNCONNECTED, FILE, REFRESH;
}
