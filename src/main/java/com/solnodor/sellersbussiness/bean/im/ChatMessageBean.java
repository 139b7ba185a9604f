package com.solnodor.sellersbussiness.bean.im;

import com.solnodor.sellersbussiness.entities.RecentContractsEntity;

import java.io.Serializable;

/**
 * 传递给chatcommoninfo消息实体
 * 
 */
public class ChatMessageBean implements Serializable
{
    /**
     * ChatMessageBean
     */
    private static final long serialVersionUID = 1L;

    /**
     * 消息ID
     */
    public long msgId;

    /**
     * 客服ID
     */
    public String csrId;

    /**
     * 客户ID
     */
    public String customerId;

    /**
     * 会话ID
     */
    public String sessionId;

    /**
     * 发送类型 客户-1；客服-2
     */
    public SendType sendType;

    /**
     * 消息类型
     */
    public MessageType messageType;

    /**
     * 发送方ID
     */
    public String fromId;

    /**
     * 内容
     */
    public String messageBody;

    /**
     * 接收方ID
     */
    public String toId;

    /**
     * 客户信息
     */
    public RecentContractsEntity customer = new RecentContractsEntity();

    /**
     * 结果
     */
    public int result;

    /**
     * 发送时间
     */
    public String sendTime;

    /**
     * 客户端ID
     */
    public String cid;

    /**
     * 错误码
     */
    public int errorCode;

    /**
     * 若是图片,音频,视频,文件等,此为地址路径 若是语音类型,此为语音总秒数
     */
    public String fileName;

    /**
     * 文件类型,默认值为0
     */
    public int fileType = 0;

    /**
     * 对应消息的数据库中的id，用于更新消息发送状态。
     */
    public int positionId;
}
