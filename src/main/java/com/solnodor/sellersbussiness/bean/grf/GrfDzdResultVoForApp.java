/*
 * Holds one after-sales request as sent to the app, with plain getters and setters for its order,
 * customer, address, logistics, fee and appeal fields. Two methods derive display values from the
 * numeric grfStatus: getColor picks a color resource, and getGrfStatusStr builds a status label.
 * The label also depends on whether the return and reshipment tracking numbers are filled in, on
 * operateType and on appealFlag, and otherwise falls back to the shared static status table. Both
 * methods read the fields at call time and keep no cached value, so they reflect whatever the
 * setters last stored.
 */
package com.solnodor.sellersbussiness.bean.grf;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.bean.order.SoItemRpcVoForApp;
import com.solnodor.sellersbussiness.parse.beans.ActionBean;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 售后单实体
 *
 */
public class GrfDzdResultVoForApp extends ActionBean {

	private static final long serialVersionUID = 1L;
	/**
	 * Static table shared by every instance, mapping status codes 0, 4, 12, 13, 27, 33, 34 and 40
	 * to labels. It is filled once in the static block below. Because it is static and mutable, a
	 * put anywhere changes the labels for all objects. getGrfStatusStr consults it only for codes
	 * that its own branches do not handle.
	 */
	static HashMap<Integer, String> grfStatusMap = new HashMap<Integer, String>();

	static {
		grfStatusMap.put(0, "待审核");
		grfStatusMap.put(4, "已拒绝");
		grfStatusMap.put(12, "退货中");
		grfStatusMap.put(13, "换货中");
		grfStatusMap.put(27, "退款完成");
		grfStatusMap.put(33, "换货完成");
		grfStatusMap.put(34, "已撤销");
		grfStatusMap.put(40, "已关闭");
	}

	private AreaFaceModelForApp areaFaceMode;

	/**
	 * A primitive int, so it reads 0 until setCode is called. No method here relates it to
	 * grfStatus.
	 */
	private int code;

	/**
	 * 申请日期
	 */
	private Date applyDate;
	/**
	 * 拒绝时间
	 */
	private Date rejectDate;
	/**
	 * 审核时间
	 */
	private Date approveDate;
	/**
	 * 订单号
	 */
	private String soCode;
	private Long soId;
	private String merchantMark;

	private Date orderCreateTime;

	/**
	 * 商家id
	 */
	private Long merchantId;
	/**
	 * 商家备注
	 */
	private String merchantRemark;
	/**
	 * 物流公司
	 */
	private String expressName;
	/**
	 * 联系人
	 */
	private String contactName;
	// 是否返现 0:否 1:是
	private Integer isReturnMoney;
	/**
	 * 详细地址
	 */
	private String receiverAddress;
	private String sendBackAddress;
	private String receiverCity;
	private String receiverCounty;
	private String receiverArea;
	private Long receiverProvinceId;
	private Long receiverCityId;
	private Long receiverCountyId;
	private Long receiverAreaId;
	private String grfCode;
	/**
	 * Rewritten on every call to getGrfStatusStr, so a value passed to setGrfStatusStr is replaced
	 * before that getter returns.
	 */
	private String grfStatusStr;

	/**
	 * Returns the field declared further down. Where a field is declared has no effect on access
	 * in Java.
	 */
	public Date getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(Date cancelTime) {
		this.cancelTime = cancelTime;
	}

	private Long endUserId;
	/**
	 * Nullable status code that drives both getColor and getGrfStatusStr. getColor tolerates null,
	 * while getGrfStatusStr compares it as an int.
	 */
	private Integer grfStatus;
	private List<String> picUrls;
	/**
	 * 物流单号
	 */
	private String expressNbr;
	/**
	 * 运单号
	 */
	private String shipExpressNbr;

	private String remindStr;

	/**
	 * 物流公司
	 */
	private String shipExpressName;

	private Date shipExpressTime;

	/**
	 * 返款时间
	 */
	private Date returnMoneyTime;

	private Date cancelTime;
	/**
	 * 联系电话
	 */
	private String contactPhone;
	private String endUserName;
	/**
	 * 退换货原因类型
	 */
	private Integer reasonType;
	/**
	 * 退换货原因
	 */
	private String reasonMsg;
	/**
	 * 售后单ID
	 */
	private Long grfId;
	/**
	 * 运费
	 */
	private Double deliveryFee;
	/**
	 * 手续费
	 */
	private Double procedureFee;
	/**
	 * 类型：1换货。2退货
	 */
	private Integer operateType;
	/**
	 * 应退金额总额
	 */
	private Double orderAmount;
	private String goodReceiverProvince;
	/**
	 * 申请备注
	 */
	private String applyRemark;
	/**
	 * 售后申诉结果：1同意，2拒绝(默认0或空为审核中)
	 */
	private Integer grfAppealStatus;
	/**
	 * 0：全部没缺件 、1：部分缺件 、2：全部缺件
	 */
	private Integer isMissingProduct;

	/**
	 * 被申诉售后单的类型
	 */
	private Integer appealType;
	/**
	 * 申述标记(1:正常,2:仲裁中)
	 */
	private Integer appealFlag;
	/**
	 * 退货详情
	 */
	private List<GrfDetailVoForApp> grfDetailVoList;

	/**
	 * 支付类型
	 */
	private Integer payServiceType;
	/**
	 * 供应商确认状态
	 */
	private Integer supplierConfirmStatus;

	private List<SoItemRpcVoForApp> soItemRpcVoList;
	private String receiverName;
	private String receiverPhone;
	private Date sendBackDate;
	private Double productAmount;
	private Double receiveAmount;

	public Integer getAppealFlag() {
		return appealFlag;
	}

	public Integer getAppealType() {
		return appealType;
	}

	public Date getApplyDate() {
		return applyDate;
	}

	public String getApplyRemark() {
		return applyRemark;
	}

	public Date getApproveDate() {
		return approveDate;
	}

	public AreaFaceModelForApp getAreaFaceMode() {
		return areaFaceMode;
	}

	public int getCode() {
		return code;
	}

	// 根据状态返回颜色
	public int getColor() {
		// This color is used when grfStatus is null or is not one of the listed codes.
		int colorId = R.color.ivory;
		// This null check keeps the switch from unboxing a null, which would throw. A null status
		// keeps the default color.
		if (grfStatus != null) {
			// For example, status 33 gives dzd_red, the same as 27. Statuses 4, 34 and 40 all give
			// green. Any code outside these cases leaves the default color.
			switch (grfStatus) {
			case 0: // 待审核
				colorId = R.color.btn_blue_bg;
				break;
			case 4: // 已拒绝
				colorId = R.color.green;
				break;
			case 12: // 售后申请退货中
				colorId = R.color.blanchedalmond;
				break;
			case 13: // 售后申请换货中
				colorId = R.color.dzd_blue;
				break;
			case 27: // 售后退款完成
				colorId = R.color.dzd_red;
				break;
			case 33: // 售后换货完成
				colorId = R.color.dzd_red;
				break;
			case 34: // 已撤销
				colorId = R.color.green;
				break;
			case 40: // 已关闭
				colorId = R.color.green;
				break;
			}
		}
		return colorId;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public Double getDeliveryFee() {
		return deliveryFee;
	}

	public Long getEndUserId() {
		return endUserId;
	}

	public String getEndUserName() {
		return endUserName;
	}

	public String getExpressName() {
		return expressName;
	}

	public String getExpressNbr() {
		return expressNbr;
	}

	public String getGoodReceiverProvince() {
		return goodReceiverProvince;
	}

	public Integer getGrfAppealStatus() {
		return grfAppealStatus;
	}

	public String getGrfCode() {
		return grfCode;
	}

	public List<GrfDetailVoForApp> getGrfDetailVoList() {
		return grfDetailVoList;
	}

	public Long getGrfId() {
		return grfId;
	}

	public Integer getGrfStatus() {
		return grfStatus;
	}

	/**
	 * grfStatus must be non-null here, because the comparisons below unbox it. The method stores
	 * its result in grfStatusStr before returning it, so repeated calls recompute from the current
	 * fields.
	 */
	public String getGrfStatusStr() {
		// Example: status 12 with no shipExpressNbr, expressNbr "SF1" and operateType 2 skips the
		// first branch, enters the second and gives "待确认退款". With expressNbr also empty, it gives
		// "待顾客寄回".
		if (grfStatus == 12 || (grfStatus == 13)) {// 退换货中
			// The reshipment number is checked first, so once it is present the label is "待顾客完成换货"
			// whatever expressNbr holds. The length test makes an empty string count the same as
			// null.
			if (this.shipExpressNbr != null && this.shipExpressNbr.length() > 0) {
				grfStatusStr = "待顾客完成换货";
			} else if (expressNbr != null && expressNbr.length() > 0) {
				// operateType is unboxed, so it must be non-null when this branch is reached. A
				// value of 1 gives the exchange label, and every other value gives the refund
				// label.
				if (operateType == 1) {
					grfStatusStr = "待确认换货";
				} else {
					grfStatusStr = "待确认退款";
				}
			} else {
				grfStatusStr = "待顾客寄回";
			}
		} else if (grfStatus == 4) {
			// The null check makes a missing appealFlag count as not under arbitration. Only a
			// value of 2 turns a rejected request into "仲裁中".
			if (appealFlag != null && appealFlag == 2) {
				grfStatusStr = "仲裁中";
			} else {
				grfStatusStr = "已拒绝";
			}
		} else {
			// For the codes that reach this branch, the table supplies labels for 0, 27, 33, 34
			// and 40. For example, 40 gives "已关闭", while an unlisted code such as 99 gives "错误状态".
			if (grfStatusMap.get(grfStatus) != null) {
				grfStatusStr = grfStatusMap.get(grfStatus);
			} else {
				grfStatusStr = "错误状态";
			}
		}
		return grfStatusStr;
	}

	public Integer getIsMissingProduct() {
		return isMissingProduct;
	}

	public Integer getIsReturnMoney() {
		return isReturnMoney;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	public String getMerchantMark() {
		return merchantMark;
	}

	public String getMerchantRemark() {
		return merchantRemark;
	}

	public Integer getOperateType() {
		return operateType;
	}

	public Double getOrderAmount() {
		return orderAmount;
	}

	public Date getOrderCreateTime() {
		return orderCreateTime;
	}

	public Integer getPayServiceType() {
		return payServiceType;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller are visible through this
	 * object.
	 */
	public List<String> getPicUrls() {
		return picUrls;
	}

	public Double getProcedureFee() {
		return procedureFee;
	}

	public Double getProductAmount() {
		return productAmount;
	}

	public String getReasonMsg() {
		return reasonMsg;
	}

	public Integer getReasonType() {
		return reasonType;
	}

	public Double getReceiveAmount() {
		return receiveAmount;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public String getReceiverArea() {
		return receiverArea;
	}

	public Long getReceiverAreaId() {
		return receiverAreaId;
	}

	public String getReceiverCity() {
		return receiverCity;
	}

	public Long getReceiverCityId() {
		return receiverCityId;
	}

	public String getReceiverCounty() {
		return receiverCounty;
	}

	public Long getReceiverCountyId() {
		return receiverCountyId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public Long getReceiverProvinceId() {
		return receiverProvinceId;
	}

	public Date getRejectDate() {
		return rejectDate;
	}

	public String getRemindStr() {
		return remindStr;
	}

	public Date getReturnMoneyTime() {
		return returnMoneyTime;
	}

	public String getSendBackAddress() {
		return sendBackAddress;
	}

	public Date getSendBackDate() {
		return sendBackDate;
	}

	public String getShipExpressName() {
		return shipExpressName;
	}

	public String getShipExpressNbr() {
		return shipExpressNbr;
	}

	public Date getShipExpressTime() {
		return shipExpressTime;
	}

	public String getSoCode() {
		return soCode;
	}

	public Long getSoId() {
		return soId;
	}

	public List<SoItemRpcVoForApp> getSoItemRpcVoList() {
		return soItemRpcVoList;
	}

	public Integer getSupplierConfirmStatus() {
		return supplierConfirmStatus;
	}

	/**
	 * Only affects the label when grfStatus is 4, where 2 selects the arbitration text.
	 */
	public void setAppealFlag(Integer appealFlag) {
		this.appealFlag = appealFlag;
	}

	public void setAppealType(Integer appealType) {
		this.appealType = appealType;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	public void setApplyRemark(String applyRemark) {
		this.applyRemark = applyRemark;
	}

	public void setApproveDate(Date approveDate) {
		this.approveDate = approveDate;
	}

	public void setAreaFaceMode(AreaFaceModelForApp areaFaceMode) {
		this.areaFaceMode = areaFaceMode;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setDeliveryFee(Double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public void setEndUserId(Long endUserId) {
		this.endUserId = endUserId;
	}

	public void setEndUserName(String endUserName) {
		this.endUserName = endUserName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	/**
	 * A non-empty value moves a status 12 or 13 request from "待顾客寄回" to a confirmation label,
	 * unless shipExpressNbr is also set.
	 */
	public void setExpressNbr(String expressNbr) {
		this.expressNbr = expressNbr;
	}

	public void setGoodReceiverProvince(String goodReceiverProvince) {
		this.goodReceiverProvince = goodReceiverProvince;
	}

	public void setGrfAppealStatus(Integer grfAppealStatus) {
		this.grfAppealStatus = grfAppealStatus;
	}

	public void setGrfCode(String grfCode) {
		this.grfCode = grfCode;
	}

	public void setGrfDetailVoList(List<GrfDetailVoForApp> grfDetailVoList) {
		this.grfDetailVoList = grfDetailVoList;
	}

	public void setGrfId(Long grfId) {
		this.grfId = grfId;
	}

	/**
	 * No derived value is cached, so the next getColor and getGrfStatusStr calls reflect the new
	 * code immediately.
	 */
	public void setGrfStatus(Integer grfStatus) {
		this.grfStatus = grfStatus;
	}

	public void setGrfStatusStr(String grfStatusStr) {
		this.grfStatusStr = grfStatusStr;
	}

	public void setIsMissingProduct(Integer isMissingProduct) {
		this.isMissingProduct = isMissingProduct;
	}

	public void setIsReturnMoney(Integer isReturnMoney) {
		this.isReturnMoney = isReturnMoney;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantMark(String merchantMark) {
		this.merchantMark = merchantMark;
	}

	public void setMerchantRemark(String merchantRemark) {
		this.merchantRemark = merchantRemark;
	}

	/**
	 * Read by getGrfStatusStr only when status is 12 or 13, expressNbr is non-empty and
	 * shipExpressNbr is empty. In that case it must not be null.
	 */
	public void setOperateType(Integer operateType) {
		this.operateType = operateType;
	}

	public void setOrderAmount(Double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setOrderCreateTime(Date orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public void setPayServiceType(Integer payServiceType) {
		this.payServiceType = payServiceType;
	}

	public void setPicUrls(List<String> picUrls) {
		this.picUrls = picUrls;
	}

	public void setProcedureFee(Double procedureFee) {
		this.procedureFee = procedureFee;
	}

	public void setProductAmount(Double productAmount) {
		this.productAmount = productAmount;
	}

	public void setReasonMsg(String reasonMsg) {
		this.reasonMsg = reasonMsg;
	}

	public void setReasonType(Integer reasonType) {
		this.reasonType = reasonType;
	}

	public void setReceiveAmount(Double receiveAmount) {
		this.receiveAmount = receiveAmount;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public void setReceiverArea(String receiverArea) {
		this.receiverArea = receiverArea;
	}

	public void setReceiverAreaId(Long receiverAreaId) {
		this.receiverAreaId = receiverAreaId;
	}

	public void setReceiverCity(String receiverCity) {
		this.receiverCity = receiverCity;
	}

	public void setReceiverCityId(Long receiverCityId) {
		this.receiverCityId = receiverCityId;
	}

	public void setReceiverCounty(String receiverCounty) {
		this.receiverCounty = receiverCounty;
	}

	public void setReceiverCountyId(Long receiverCountyId) {
		this.receiverCountyId = receiverCountyId;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public void setReceiverProvinceId(Long receiverProvinceId) {
		this.receiverProvinceId = receiverProvinceId;
	}

	public void setRejectDate(Date rejectDate) {
		this.rejectDate = rejectDate;
	}

	public void setRemindStr(String remindStr) {
		this.remindStr = remindStr;
	}

	public void setReturnMoneyTime(Date returnMoneyTime) {
		this.returnMoneyTime = returnMoneyTime;
	}

	public void setSendBackAddress(String sendBackAddress) {
		this.sendBackAddress = sendBackAddress;
	}

	public void setSendBackDate(Date sendBackDate) {
		this.sendBackDate = sendBackDate;
	}

	public void setShipExpressName(String shipExpressName) {
		this.shipExpressName = shipExpressName;
	}

	/**
	 * A non-empty value makes getGrfStatusStr report "待顾客完成换货" for status 12 or 13, overriding
	 * expressNbr.
	 */
	public void setShipExpressNbr(String shipExpressNbr) {
		this.shipExpressNbr = shipExpressNbr;
	}

	public void setShipExpressTime(Date shipExpressTime) {
		this.shipExpressTime = shipExpressTime;
	}

	public void setSoCode(String soCode) {
		this.soCode = soCode;
	}

	public void setSoId(Long soId) {
		this.soId = soId;
	}

	public void setSoItemRpcVoList(List<SoItemRpcVoForApp> soItemRpcVoList) {
		this.soItemRpcVoList = soItemRpcVoList;
	}

	public void setSupplierConfirmStatus(Integer supplierConfirmStatus) {
		this.supplierConfirmStatus = supplierConfirmStatus;
	}

}
