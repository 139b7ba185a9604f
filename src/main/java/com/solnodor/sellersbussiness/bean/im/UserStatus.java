/*
 * Names four user states with the codes 100 to 103, read back with getUserStatus. Unlike the other
 * enums here, it has no lookup from code to constant.
 */
package com.solnodor.sellersbussiness.bean.im;

/**
 * 用户状态
 * 
 */
public enum UserStatus
{

    /**
     * 未登录状态
     */
    offline(100),

    /**
     * 客户端请求挂起
     */
    hangUp(101),

    /**
     * 离开
     */
    leave(102),

    /**
     * 在线
     */
    online(103),;

    private int userStatus;

    private UserStatus(int msgtype)
    {
        this.userStatus = msgtype;
    }

    public int getUserStatus()
    {
        return userStatus;
    }

}
