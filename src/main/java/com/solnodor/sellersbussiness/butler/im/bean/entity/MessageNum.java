/*
 * Carries a single chat message count through a getter and setter; it starts at 0.
 */
package com.solnodor.sellersbussiness.butler.im.bean.entity;

public class MessageNum {

    private int chatMessageNum;

    public int getChatMessageNum() {
        return chatMessageNum;
    }

    public void setChatMessageNum(int chatMessageNum) {
        this.chatMessageNum = chatMessageNum;
    }
}
