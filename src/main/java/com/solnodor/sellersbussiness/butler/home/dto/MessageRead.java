package com.solnodor.sellersbussiness.butler.home.dto;

/**
 * EventBus event: chat messages were marked read, so the conversation list reloads.
 */
public class MessageRead {

    /**
     * False unless it is set.
     */
    private boolean read;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
