/*
 * Pairs one ordered product, with its id, name, picture, quantity and price, with the list of
 * CommentsItem entries written about it. Values are only stored and returned.
 */
package com.solnodor.sellersbussiness.bean.order;

import java.io.Serializable;
import java.util.List;

public class OrderDetailComments implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Java serialization writes this list and its CommentsItem elements; CommentsItem is
     * Serializable, but the List implementation passed in must be Serializable too.
     */
    private List<CommentsItem> commentItemList;

    private Integer orderItemNum;

    private Double orderItemPrice;

    private Long productId;

    private String productName;

    private String productPicUrl;

    /**
     * Returns the stored list, not a copy, and returns null when no list has been set, so callers
     * iterating it should check for null first.
     */
    public List<CommentsItem> getCommentItemList() {
        return commentItemList;
    }

    public Integer getOrderItemNum() {
        return orderItemNum;
    }

    public Double getOrderItemPrice() {
        return orderItemPrice;
    }

    public Long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPicUrl() {
        return productPicUrl;
    }

    public void setCommentItemList(List<CommentsItem> commentItemList) {
        this.commentItemList = commentItemList;
    }

    public void setOrderItemNum(Integer orderItemNum) {
        this.orderItemNum = orderItemNum;
    }

    public void setOrderItemPrice(Double orderItemPrice) {
        this.orderItemPrice = orderItemPrice;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPicUrl(String productPicUrl) {
        this.productPicUrl = productPicUrl;
    }

}
