package com.solnodor.sellersbussiness.bean.im;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息获取结果
 * 
 */
public class ChatMessageResult implements Serializable
{
    /**
     * ChatMessageResult
     */
    private static final long serialVersionUID = 1L;

    /**
     * 消息列表
     */
    public List<ChatMessageBean> msgs = new ArrayList<ChatMessageBean>();

    /**
     * 接收票据
     */
    public String recTicket;

    /**
     * 结果
     */
    public int result;

    /**
     * 返回错误码
     */
    public int errorCode;
}
