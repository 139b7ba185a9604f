package com.solnodor.sellersbussiness.butler.msg;

/**
 * Reply of the query for the messages of a customer transferred to this CSR.
 */
public class RedirectMsgResponse extends BaseMsg {

}
