package com.solnodor.sellersbussiness.platform.bean.model;

import java.io.Serializable;

/**
 * An object passed between the chat service and the screens, tagged with its kind.
 */
public class TranObject<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed when the object is built. The payload in object can be set and replaced at any time.
     */
    private final TranObjectType type;

    public T object;

    public TranObject(TranObjectType type) {
        this.type = type;
    }

    public TranObjectType getType() {
        return type;
    }
}
