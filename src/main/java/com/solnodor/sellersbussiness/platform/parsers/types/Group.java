/*
 * Holds a list of BaseType items that is itself a BaseType, so a parsed collection can stand
 * wherever a single parsed result is expected. It also carries a group type string and an info
 * code and text pair.
 */
package com.solnodor.sellersbussiness.platform.parsers.types;

import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Group type
 * 
 */
public class Group<T extends BaseType> extends ArrayList<T> implements BaseType, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 分组类型
     */
    private String mType;
    /**
     * 0 : 正常 非0 : 提示
     */
    private String mInfocode;
    /**
     * 提示信息
     */
    private String mInfotext;

    public Group() {
        super();
    }

    /**
     * Copies the elements of ctypes in that collection's iteration order, and the three string
     * fields stay null.
     */
    public Group(final Collection<T> ctypes) {
        super(ctypes);
    }

    public void setType(final String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public String getInfoCode() {
        return mInfocode;
    }

    public void setInfoCode(final String infocode) {
        mInfocode = infocode;
    }

    public String getInfoText() {
        return mInfotext;
    }

    public void setInfoText(final String infotext) {
        mInfotext = infotext;
    }
}
