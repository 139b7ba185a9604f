/*
 * Holds the full view of one notification: the list fields from its parent, plus the content text,
 * a link flag, the attachment name, path and type, and the ids of the previous and next notices.
 * toNotificationVo lifts a list row into this type with the detail fields empty, to be filled
 * later through the setters. When parceled, it writes the parent's fields first and then its own.
 */
package com.solnodor.sellersbussiness.butler.notification.bean.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationVo extends NotificationListItemVo {
	
	private String attachName;

	private String attachPath;

	private String attachType;

	private Integer isHref;
	
	private Long previousId = null;

	private Long nextId = null;

	public String noticeContent;
	
	public NotificationVo() {
		super();
	}

	/**
	 * Reads the parent's fields first, then noticeContent, isHref and the three attachment
	 * strings, in the same order writeToParcel writes them.
	 */
	public NotificationVo(Parcel parcel) {
		super(parcel);
		noticeContent = parcel.readString();
		isHref = parcel.readInt();
		attachName = parcel.readString();
		attachPath = parcel.readString();
		attachType = parcel.readString();
	}
	
	/**
	 * Copies only the five list fields; content, attachment, link and neighbour ids start null.
	 */
	public static NotificationVo toNotificationVo(NotificationListItemVo vo) {
		final NotificationVo notify = new NotificationVo();
		notify.setId(vo.getId());
		notify.setEffectTime(vo.getEffectTime());
		notify.setTitle(vo.getTitle());
		notify.setHasRead(vo.getHasRead());
		notify.setInshopNoticeMerchantId(vo.getInshopNoticeMerchantId());
		return notify;
	}

	public String getAttachName() {
		return attachName;
	}

	public String getAttachPath() {
		return attachPath;
	}

	public String getAttachType() {
		return attachType;
	}

	public Integer getIsHref() {
		return isHref;
	}

	public Long getNextId() {
		return nextId;
	}
	
	public String getNoticeContent() {
		return noticeContent;
	}

	public Long getPreviousId() {
		return previousId;
	}
	
	/**
	 * Treats null as no link, and only the value 1 counts as a link, so 0 or 2 give false.
	 */
	public boolean hasHref() {
		return isHref != null && isHref == 1;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public void setAttachPath(String attachPath) {
		this.attachPath = attachPath;
	}

	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}

	public void setIsHref(Integer isHref) {
		this.isHref = isHref;
	}

	public void setNextId(Long nextId) {
		this.nextId = nextId;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public void setPreviousId(Long previousId) {
		this.previousId = previousId;
	}
	
	@Override
	public String toString() {
		return "NotificationVo [id=" + id + ", title=" + title
				+ ", effectTime=" + effectTime + ", hasRead=" + hasRead
				+ ", inshopNoticeMerchantId=" + inshopNoticeMerchantId
				+ ", previousId=" + previousId + ", nextId=" + nextId
				+ ", noticeContent=" + noticeContent + "]";
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(noticeContent);
		dest.writeInt(isHref);
		dest.writeString(attachName);
		dest.writeString(attachPath);
		dest.writeString(attachType);
	}

	public static final Parcelable.Creator<NotificationVo> CREATOR = new NotificationVoCreator();

}
