/*
 * Holds the generic payload of an API result, while each subclass decides through toJsonString how
 * the whole result is written out as JSON.
 */
package com.solnodor.sellersbussiness.butler.crystal.dto;

/**
 * An API result carrying its payload in "data".
 */
public abstract class BaseApiReturnVo<T> {

    private T data;

    public BaseApiReturnVo() {
    }

    public BaseApiReturnVo(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public abstract String toJsonString();
}
