/*
 * Labels where a received chat message came from (general, offline or history), each with the int
 * code 0, 1 or 2 that getReceiveMsgSource returns.
 */
package com.solnodor.sellersbussiness.bean.im;

/**
 * 消息来源
 */
public enum ChatReceiveMsgResource
{
    /**
     * 通用
     */
    GENERAL(0),

    /**
     * 离线
     */
    OFFLINE(1),

    /**
     * 历史
     */
    HISTORY(2);

    private ChatReceiveMsgResource(int recMsg)
    {
        this.receiveMsgSource = recMsg;
    }

    private int receiveMsgSource;

    public int getReceiveMsgSource()
    {
        return receiveMsgSource;
    }
}
