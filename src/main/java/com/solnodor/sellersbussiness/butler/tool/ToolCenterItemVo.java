/*
 * Holds one tool entry, filled by ToolCenterInfoParse and displayed by ToolCenterAdapter. Its
 * equality depends on itemId alone.
 */
package com.solnodor.sellersbussiness.butler.tool;

public class ToolCenterItemVo {

    /**
     * Boxed, so a missing Item_ID stays null rather than 0.
     */
    private Long itemId;//栏目Id
    /**
     * Stays 0 when Item_ACCESS is absent from the response.
     */
    private int itemAccess;//此栏目访问属性
    private String itemClassName;//类名
    private String itemLink;//链接
    private String itemName;//名称
    private String itemNote;
    private int itemType;//类型
    private String itemLogoUrl;//图片资源路径
    /**
     * Drives the adapter's new badge and its ToolHasNewEvent.
     */
    private boolean itemNew;//是否新功能

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public int getItemAccess() {
        return itemAccess;
    }

    public void setItemAccess(int itemAccess) {
        this.itemAccess = itemAccess;
    }

    public String getItemClassName() {
        return itemClassName;
    }

    public void setItemClassName(String itemClassName) {
        this.itemClassName = itemClassName;
    }

    public String getItemLink() {
        return itemLink;
    }

    public void setItemLink(String itemLink) {
        this.itemLink = itemLink;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemNote() {
        return itemNote;
    }

    public void setItemNote(String itemNote) {
        this.itemNote = itemNote;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemLogoUrl() {
        return itemLogoUrl;
    }

    public void setItemLogoUrl(String itemLogoUrl) {
        this.itemLogoUrl = itemLogoUrl;
    }

    public boolean isItemNew() {
        return itemNew;
    }

    public void setItemNew(boolean itemNew) {
        this.itemNew = itemNew;
    }

    /**
     * Two items are equal when their ids match, whatever their other fields hold. For example, ids
     * 5 and 5 with different names are equal, and two null ids are also equal. The unchecked cast
     * throws ClassCastException for an argument of another type, and a null argument causes a
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        ToolCenterItemVo toolCenterItemVo=(ToolCenterItemVo)o;
        return this.getItemId()==null?toolCenterItemVo.getItemId()==null:this.getItemId().equals(toolCenterItemVo.getItemId());
    }
}
