/*
 * Carries the outcome of sending one message: the CSR id, message id, message type and send time,
 * plus result, errorCode and desc. No accessor checks or converts anything.
 */
package com.solnodor.sellersbussiness.butler.im.bean.entity;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;

public class SendMsgBean extends ActionBean {
    /**
     * Java serialization refuses a stream whose version id differs from this one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The fields are public and also have setters, so code may write them directly without going
     * through the setters; all start as null or zero.
     */
    public String csrId;
    public String desc;
    public int errorCode;
    public String messageType;
    public String msgId;
    public int result;
    public String sendTime;

    public String getCsrId() {
        return csrId;
    }

    public String getDesc() {
        return desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getResult() {
        return result;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setCsrId(String csrId) {
        this.csrId = csrId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

}
