/*
 * Gives the three senders of a chat message (customer, customer service and system) the codes 1, 2
 * and 3, and looks a code back up by value.
 */
package com.solnodor.sellersbussiness.bean.im;

/**发送类型
 */
public enum SendType
{
    /**
     * 客户发送
     */
    customerToCSR(1),
    /** 
    * 客服发送
    */
    csrToCustomer(2),
    
    /**
     * 系统信息
     */
    sysMsg(3);

    private int sendType;

    private SendType(int msgType)
    {
        this.sendType = msgType;
    }

    public int getSendType()
    {
        return sendType;
    }

    /**
     * Linear scan of values(); any code outside 1 to 3, including 0, returns null.
     */
    public static SendType getSendType(int sendType)
    {
        SendType t = null;
        SendType[] types = values();

        for (int i = 0; i < types.length; i++)
        {
            if (sendType == types[i].sendType)
            {
                t = types[i];
                break;
            }
        }

        return t;
    }
}
