/*
 * Holds one comment on a product: its text, when it was made, the product id and a numeric rating.
 * OrderDetailComments keeps a list of these. Every field is boxed or a reference, so each getter
 * returns null until its setter is called.
 */
package com.solnodor.sellersbussiness.bean.order;

import java.io.Serializable;
import java.util.Date;

public class CommentsItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String comment;
	
	private Date commentTime;
	
	private Long productId;
	
	private Integer rateNum;
	
	public String getComment() {
		return comment;
	}
	public Date getCommentTime() {
		return commentTime;
	}
	public Long getProductId() {
		return productId;
	}
	public Integer getRateNum() {
		return rateNum;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setCommentTime(Date commentTime) {
		this.commentTime = commentTime;
	}
	public void setProductId(Long productId) {
		this.productId = productId;
	}
	public void setRateNum(Integer rateNum) {
		this.rateNum = rateNum;
	}
	
	
}
