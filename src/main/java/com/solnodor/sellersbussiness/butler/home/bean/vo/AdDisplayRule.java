/*
 * Pairs each ad display rule with a numeric type code from 0 to 3 and a Chinese description; no
 * lookup from a code back to its constant is provided here.
 */
package com.solnodor.sellersbussiness.butler.home.bean.vo;

/**
 * 0 - 每次启动时均展示
 * 1 - 仅每天的第一次启动时展示
 * 2 - 在用户点击确定前一直展示
 * 3 - 在用户点击关闭或确定前一直展示
 */
public enum AdDisplayRule {

    AdDisplayRule_EveryTime(0, "每次启动时均展示"),
    AdDisplayRule_OnceEveryDay(1, "仅每天的第一次启动时展示"),
    AdDisplayRule_UntilConfirm(2, "在用户点击确定前一直展示"),
    AdDisplayRule_UntilTapAction(3, "在用户点击关闭或确定前一直展示");

    private int type;
    private String msg;

    AdDisplayRule(int type, String msg){
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
