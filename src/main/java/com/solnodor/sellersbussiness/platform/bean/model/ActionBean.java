/*
 * Serializable model tagged as BaseType that declares no fields of its own.
 */
package com.solnodor.sellersbussiness.platform.bean.model;

import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.io.Serializable;

public class ActionBean implements BaseType, Serializable{
    private static final long serialVersionUID = 1L;
}
