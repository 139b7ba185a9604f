/*
 * Maps each chat message type or system status to an int code, and turns a code back into a
 * constant by scanning the values in declaration order. Ordinary message kinds use small codes.
 * Error and status replies use five-digit codes, plus a few negative ones.
 */
package com.solnodor.sellersbussiness.bean.im;

/**
 * 系统返回消息类型
 * 
 */
public enum MessageType
{
    /**
     * 普通消息
     */
    COMMON_MSG(1),

    /**
     * 互动类业务,系统新增会话.
     */
    SYS_NEW_SESSION(2),

    /**
     * 互动类业务,系统关闭会话.
     */
    SYS_MSG_CLOSE(3),

    /**
     * 互动类业务,系统关闭端连接.
     */
    SYS_CLOSE_CLIENT(4),

    /**
     * 文件上传消息
     */
    FILE_UPLOAD_MSG(5),
    
    /**
     * 发送给客服的权利更新信息
     */
    SAVE_RIGHT_INFO(6),

    /**
     * 用户被转接客服（该消息的接收方为CSR）
     */
    REDIRECT_CSR_NOTIFY(7),

    /**
     * 用户被转接客服（该消息的接收方为客户）
     */
    REDIRECT_CUSTOMER_NOTIFY(8),

    /**
     * 关闭会话通知
     */
    CLOSE_SESSION_NOTIFY(9),

    /**
     * 权利更新通知
     */
    RIGHT_UPDATE_NOTIFY(10),
    
    /**
     * 系统通知客服
     */
    SYS_NOTIFY_CSR(11),

    /**
     * 接口重新登陆
     */
    SSO_LOGIN_INVAIL(-888),

    /**
     * 会话无效
     */
    SESSION_INVAIL(11202),

    /**
     * 用户未验证(非法用户)
     */
    USER_INVAIL(11101),

    /**
     * 端未验证
     */
    CLIENT_INVAIL(11402),

    /**
     * 超过充许最大端登陆数
     */
    OVER_CLIENT_MAX_NUM(11401),

    /**
     * 系统不接收多个地方同时接收消息
     */
    SYS_MUTI_RECIEVE(11003),

    /**
     * 系统暂时没有在线客服
     */
    SYS_NO_CSR(11301),

    /**
     * 系统超时
     */
    SYS_TIME_OUT(11001),

    /**
     * 系统返回离线消息
     */
    OFFLINE_MESSAGE(11201),

    /**
     * 通用消息
     */
    COMMON_MESSAGE(100),

    /**
     * 证书过期
     */
    CERTIFICATE_OVERDATE(11402),

    /**
     * 客户端用户已经登录
     */
    ALREADY_LOGIN(11403),

    /**
     * 用户没有操作权限
     */
    NOT_AUTORITY(11302),

    /**
     * 通知CSR新消息.
     */
    NOTIFY_CSR_MSG(90),

    /**
     * 虚拟客户转接(发送给CSR)
     */
    REDIRECT_VIRTUAL_NOTIFY_CSR(91),

    /**
     * 虚拟客户转接(发送给客户)
     */
    REDIRECT_VIRTUAL_NOTIFY_CUSTOMER(92),

    /**
     * 系统主动推送消息给店铺登录用户.
     */
    SYSTEM_PUSH_MSG(99),

    /**
     * 实时通讯
     */
    REALTIME_MESSAGE(0),
    
    /**
     * 转接消息
     */
    REDIRECT_MSG(-777);


    /**
     * Int code for the constant, set once by the constructor. It is not unique: CLIENT_INVAIL and
     * CERTIFICATE_OVERDATE both hold 11402.
     */
    private int msgType;

    private MessageType(int msgtype)
    {
        this.msgType = msgtype;
    }

    public int getMsgType()
    {
        return msgType;
    }

    /**
     * Walks values() and returns the first constant whose code matches. So 11402 gives
     * CLIENT_INVAIL and never CERTIFICATE_OVERDATE. A code with no constant, such as 12, returns
     * null, and callers must check for that.
     */
    public static MessageType getMessageType(int msgType)
    {
        MessageType t = null;
        MessageType[] types = values();

        for (int i = 0; i < types.length; i++)
        {
            if (msgType == types[i].msgType)
            {
                t = types[i];
                break;
            }
        }

        return t;
    }
}
