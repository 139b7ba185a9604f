/*
 * Mutable holder with no logic of its own; each field stays null until its setter runs.
 */
package com.solnodor.sellersbussiness.butler.tool;

import java.util.List;

/**
 * Result of the tools-centre request: return code, its tips, and the tool items.
 */
public class ToolCenterVo {

    private String code;
    private String codeMsg;
    /**
     * The getter returns the stored list itself, so changes made through it are seen by every
     * other reader of this object.
     */
    private List<ToolCenterItemVo> toolCenterItemVoList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }

    public void setCodeMsg(String codeMsg) {
        this.codeMsg = codeMsg;
    }

    public List<ToolCenterItemVo> getToolCenterItemVoList() {
        return toolCenterItemVoList;
    }

    public void setToolCenterItemVoList(List<ToolCenterItemVo> toolCenterItemVoList) {
        this.toolCenterItemVoList = toolCenterItemVoList;
    }
}
