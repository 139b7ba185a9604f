/*
 * Empty base type that gives its subclasses AccountInfo and Serializable with one version id.
 */
package com.solnodor.sellersbussiness.parse.beans;

import com.solnodor.sellersbussiness.util.commons.AccountInfo;

import java.io.Serializable;

public class ActionBean implements AccountInfo, Serializable {
    private static final long serialVersionUID = 1L;

}
