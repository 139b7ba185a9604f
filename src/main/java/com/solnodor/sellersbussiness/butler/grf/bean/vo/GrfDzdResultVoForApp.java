/*
 * Holds one 大宗退款退货 record for display in the app: order, receiver, express and amount fields, plus
 * linked detail rows, order items, picture URLs and an area model. Most members are plain getters
 * and setters that store and return references as they are. Two methods derive display values from
 * grfStatus. getGrfStatusStr builds a Chinese label from the status together with the two express
 * numbers, operateType and appealFlag, and writes that label into grfStatusStr. getColor maps the
 * status alone to an Android color resource id. The static grfStatusMap is shared by every
 * instance and is filled once when the class loads.
 */
package com.solnodor.sellersbussiness.butler.grf.bean.vo;

import android.util.SparseArray;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.order.bean.vo.SoItemRpcVoForApp;
import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;

import java.util.Date;
import java.util.List;

/**
 * Inherits from ActionBean. Every field here is a boxed type except code, so any field may be null
 * and callers must check before unboxing.
 */
public class GrfDzdResultVoForApp extends ActionBean {

    /**
     * Fixed version id for Java serialization. Keeping it at 1 lets streams written before fields
     * were added or removed still be read.
     */
    private static final long serialVersionUID = 1L;

    private Long grfId;

    /**
     * 大宗退款退货编码
     */
    private String grfCode;

    /**
     * 大宗退款退货状态
     */
    private Integer grfStatus;

    /**
     * 大宗SO主键
     */
    private Long soId;

    /**
     * 大宗SO编码
     */
    private String soCode;

    /**
     * 商家id
     */
    private Long merchantId;

    /**
     * 申请售后标识
     */
    private Integer appealFlag;

    /**
     * 申请售后类型
     */
    private Integer appealType;

    /**
     * 申请日期
     */
    private Date applyDate;

    /**
     * 申请售后原因
     */
    private String applyRemark;

    /**
     * 审核日期
     */
    private Date approveDate;

    /**
     * 取消日期
     */
    private Date cancelTime;

    /**
     * 退款联系人名
     */
    private String contactName;

    /**
     * 退款联系人手机号
     */
    private String contactPhone;

    /**
     * 运费
     */
    private Double deliveryFee;

    /**
     * 快递公司名称
     */
    private String expressName;

    /**
     * 快递公司编码
     */
    private String expressNbr;

    /**
     * 收货人省份
     */
    private String goodReceiverProvince;

    /**
     * 售后标签
     */
    private String merchantMark;

    /**
     * 售后备注
     */
    private String merchantRemark;

    /**
     * 订单金额
     */
    private Double orderAmount;

    /**
     * 手续费
     */
    private Double procedureFee;

    /**
     * 商品金额
     */
    private Double productAmount;

    /**
     * 退款退货原因描述
     */
    private String reasonMsg;

    /**
     * 退款退货原因类型
     */
    private Integer reasonType;

    /**
     * 退款金额
     */
    private Double receiveAmount;

    /**
     * 收货人详细地址
     */
    private String receiverAddress;

    /**
     * 收货人区
     */
    private String receiverArea;

    /**
     * 收货人区Id
     */
    private Long receiverAreaId;

    /**
     * 收货人城市
     */
    private String receiverCity;

    /**
     * 收货人城市id
     */
    private Long receiverCityId;

    /**
     * 收货人镇
     */
    private String receiverCounty;

    /**
     * 收货人镇id
     */
    private Long receiverCountyId;

    /**
     * 收货人姓名
     */
    private String receiverName;

    /**
     * 收货人手机号
     */
    private String receiverPhone;

    /**
     * 收货人省份Id
     */
    private Long receiverProvinceId;

    /**
     * 新增大宗退款退货时间
     */
    private Date rejectDate;

    /**
     * 退回地址
     */
    private String sendBackAddress;

    /**
     * 商家发货时间
     */
    private Date sendBackDate;

    /**
     * 订单创建日期
     */
    private Date orderCreateTime;

    /**
     * 申请退款时间
     */
    private Date returnMoneyTime;

    /**
     * 大宗后续申诉状态
     */
    private Integer grfAppealStatus;

    /**
     * 申请售后的是否退求服务标识
     * 1：换货重发
     * 2：退款
     * 3：退货退款
     */
    private Integer operateType;

    /**
     * 大宗退货确认状态，0:待确认，1：确认
     */
    private Integer supplierConfirmStatus;

    /**
     * 快递公司名称
     */
    private String shipExpressName;

    /**
     * 快递公司编码
     */
    private String shipExpressNbr;

    /**
     * 发货给顾客时间
     */
    private Date shipExpressTime;

    /**
     * 大宗退货单状态的中文对应
     */
    private String grfStatusStr;

    /**
     * Maps integer grfStatus codes to Chinese labels. SparseArray.get returns null for a key that
     * was never put, and getGrfStatusStr turns that null into "错误状态". The map is static and not
     * final, so a put from anywhere affects the labels for all instances.
     */
    static SparseArray<String> grfStatusMap = new SparseArray<>();

    static {
        // This static block runs once at class load. A status code not listed here has no label of
        // its own and falls back to the error label when it reaches the map lookup.
        grfStatusMap.put(0, "待审核");
        grfStatusMap.put(4, "已拒绝");
        grfStatusMap.put(12, "退货中");
        grfStatusMap.put(13, "换货中");
        grfStatusMap.put(27, "退款完成");
        grfStatusMap.put(33, "换货完成");
        grfStatusMap.put(34, "已撤销");
        grfStatusMap.put(40, "已关闭");
    }

    /**
     * Per-item rows of this record. The field stays null until setGrfDetailVoList is called.
     */
    private List<GrfDetailVoForApp> grfDetailVoList;

    /**
     * Order items of the linked SO, held as the order package's own VO type. The field stays null
     * until it is set.
     */
    private List<SoItemRpcVoForApp> soItemRpcVoList;

    private AreaFaceModelForApp areaFaceMode;

    /**
     * Picture URLs attached to the record. They are stored and returned without checks or copying.
     */
    private List<String> picUrls;

    private Integer payServiceType;

    private Long endUserId;
    private String remindStr;
    private String endUserName;
    /**
     * Both flags use 1 and 0 as written in their trailing comments. Being Integer, they can also
     * be null, so a comparison such as isMissingProduct == 1 must null-check first.
     */
    private Integer isMissingProduct; //1:缺件,0非缺件
    private Integer isReturnMoney; //1:退钱,0 不退钱

    public Long getGrfId() {
        return grfId;
    }

    public void setGrfId(Long grfId) {
        this.grfId = grfId;
    }

    public String getGrfCode() {
        return grfCode;
    }

    public void setGrfCode(String grfCode) {
        this.grfCode = grfCode;
    }

    public Integer getGrfStatus() {
        return grfStatus;
    }

    public void setGrfStatus(Integer grfStatus) {
        this.grfStatus = grfStatus;
    }

    public Long getSoId() {
        return soId;
    }

    public void setSoId(Long soId) {
        this.soId = soId;
    }

    public String getSoCode() {
        return soCode;
    }

    public void setSoCode(String soCode) {
        this.soCode = soCode;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public Integer getAppealFlag() {
        return appealFlag;
    }

    public void setAppealFlag(Integer appealFlag) {
        this.appealFlag = appealFlag;
    }

    public Integer getAppealType() {
        return appealType;
    }

    public void setAppealType(Integer appealType) {
        this.appealType = appealType;
    }

    /**
     * Date is mutable and this getter hands back the stored object. Changing the returned Date
     * changes this bean too, and the same holds for every Date getter here.
     */
    public Date getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    public String getApplyRemark() {
        return applyRemark;
    }

    public void setApplyRemark(String applyRemark) {
        this.applyRemark = applyRemark;
    }

    public Date getApproveDate() {
        return approveDate;
    }

    public void setApproveDate(Date approveDate) {
        this.approveDate = approveDate;
    }

    public Date getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(Date cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public Double getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(Double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public String getExpressNbr() {
        return expressNbr;
    }

    public void setExpressNbr(String expressNbr) {
        this.expressNbr = expressNbr;
    }

    public String getGoodReceiverProvince() {
        return goodReceiverProvince;
    }

    public void setGoodReceiverProvince(String goodReceiverProvince) {
        this.goodReceiverProvince = goodReceiverProvince;
    }

    public String getMerchantMark() {
        return merchantMark;
    }

    public void setMerchantMark(String merchantMark) {
        this.merchantMark = merchantMark;
    }

    public String getMerchantRemark() {
        return merchantRemark;
    }

    public void setMerchantRemark(String merchantRemark) {
        this.merchantRemark = merchantRemark;
    }

    public Double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public Double getProcedureFee() {
        return procedureFee;
    }

    public void setProcedureFee(Double procedureFee) {
        this.procedureFee = procedureFee;
    }

    public Double getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(Double productAmount) {
        this.productAmount = productAmount;
    }

    public String getReasonMsg() {
        return reasonMsg;
    }

    public void setReasonMsg(String reasonMsg) {
        this.reasonMsg = reasonMsg;
    }

    public Integer getReasonType() {
        return reasonType;
    }

    public void setReasonType(Integer reasonType) {
        this.reasonType = reasonType;
    }

    public Double getReceiveAmount() {
        return receiveAmount;
    }

    public void setReceiveAmount(Double receiveAmount) {
        this.receiveAmount = receiveAmount;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverArea() {
        return receiverArea;
    }

    public void setReceiverArea(String receiverArea) {
        this.receiverArea = receiverArea;
    }

    public Long getReceiverAreaId() {
        return receiverAreaId;
    }

    public void setReceiverAreaId(Long receiverAreaId) {
        this.receiverAreaId = receiverAreaId;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public void setReceiverCity(String receiverCity) {
        this.receiverCity = receiverCity;
    }

    public Long getReceiverCityId() {
        return receiverCityId;
    }

    public void setReceiverCityId(Long receiverCityId) {
        this.receiverCityId = receiverCityId;
    }

    public String getReceiverCounty() {
        return receiverCounty;
    }

    public void setReceiverCounty(String receiverCounty) {
        this.receiverCounty = receiverCounty;
    }

    public Long getReceiverCountyId() {
        return receiverCountyId;
    }

    public void setReceiverCountyId(Long receiverCountyId) {
        this.receiverCountyId = receiverCountyId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public Long getReceiverProvinceId() {
        return receiverProvinceId;
    }

    public void setReceiverProvinceId(Long receiverProvinceId) {
        this.receiverProvinceId = receiverProvinceId;
    }

    public Date getRejectDate() {
        return rejectDate;
    }

    public void setRejectDate(Date rejectDate) {
        this.rejectDate = rejectDate;
    }

    public String getSendBackAddress() {
        return sendBackAddress;
    }

    public void setSendBackAddress(String sendBackAddress) {
        this.sendBackAddress = sendBackAddress;
    }

    public Date getSendBackDate() {
        return sendBackDate;
    }

    public void setSendBackDate(Date sendBackDate) {
        this.sendBackDate = sendBackDate;
    }

    /**
     * Returns the stored list itself, so adding or removing elements through the result changes
     * this bean's contents.
     */
    public List<GrfDetailVoForApp> getGrfDetailVoList() {
        return grfDetailVoList;
    }

    public void setGrfDetailVoList(List<GrfDetailVoForApp> grfDetailVoList) {
        this.grfDetailVoList = grfDetailVoList;
    }

    public Date getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(Date orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public Date getReturnMoneyTime() {
        return returnMoneyTime;
    }

    public void setReturnMoneyTime(Date returnMoneyTime) {
        this.returnMoneyTime = returnMoneyTime;
    }

    public Integer getGrfAppealStatus() {
        return grfAppealStatus;
    }

    public void setGrfAppealStatus(Integer grfAppealStatus) {
        this.grfAppealStatus = grfAppealStatus;
    }

    public Integer getOperateType() {
        return operateType;
    }

    public void setOperateType(Integer operateType) {
        this.operateType = operateType;
    }

    public Integer getSupplierConfirmStatus() {
        return supplierConfirmStatus;
    }

    public void setSupplierConfirmStatus(Integer supplierConfirmStatus) {
        this.supplierConfirmStatus = supplierConfirmStatus;
    }

    public String getShipExpressName() {
        return shipExpressName;
    }

    public void setShipExpressName(String shipExpressName) {
        this.shipExpressName = shipExpressName;
    }

    public String getShipExpressNbr() {
        return shipExpressNbr;
    }

    public void setShipExpressNbr(String shipExpressNbr) {
        this.shipExpressNbr = shipExpressNbr;
    }

    public Date getShipExpressTime() {
        return shipExpressTime;
    }

    public void setShipExpressTime(Date shipExpressTime) {
        this.shipExpressTime = shipExpressTime;
    }

    /**
     * The label is recomputed on every call and overwrites grfStatusStr, so a value set through
     * setGrfStatusStr is replaced on the next read. Worked example: grfStatus 12, shipExpressNbr
     * empty, expressNbr "SF1" and operateType 1 gives "待确认换货". The same inputs with operateType 3
     * give "待确认退款".
     */
    public String getGrfStatusStr() {
        // The null check must come first. Every later comparison against an int literal unboxes
        // grfStatus and would throw NullPointerException on null.
        if (grfStatus == null) {
            grfStatusStr = "错误状态";
        } else if (grfStatus == 12 || grfStatus == 13) {//退货中或换货中
            // A non-empty shipExpressNbr wins over everything else in this branch. Once it is set,
            // expressNbr and operateType are not looked at.
            if (shipExpressNbr != null && shipExpressNbr.length() > 0) {//物流单号是否为空
                grfStatusStr = "待顾客完成换货";
            } else if (expressNbr != null && expressNbr.length() > 0) {
                // Only operateType exactly 1 yields the exchange label. A null value, or 2, 3 or
                // any other value, yields the refund label.
                if (operateType != null && operateType == 1)
                    grfStatusStr = "待确认换货";
                else
                    grfStatusStr = "待确认退款";
            } else {
                // Reached when neither tracking number is present, whether each is null or empty.
                grfStatusStr = "待顾客寄回";
            }
        } else if (grfStatus == 4) {
            //如果商家拒绝了退款申请,并且商家发起了申诉,则状态置为“仲裁中”
            if (appealFlag != null && appealFlag == 2) {
                // Only appealFlag equal to 2 gives this label. A null appealFlag or any other
                // value leaves status 4 shown as "已拒绝".
                grfStatusStr = "仲裁中";
            } else {
                grfStatusStr = "已拒绝";
            }
        } else {
            // This is the fallback for every other status, which is looked up in grfStatusMap. For
            // example, 27 gives "退款完成", while 5 is absent from the map, so get returns null and
            // the label becomes "错误状态".
            grfStatusStr = grfStatusMap.get(grfStatus) != null ? grfStatusMap.get(grfStatus) : "错误状态";
        }
        // The label is both returned and kept in the field, so direct reads of grfStatusStr see
        // the last computed value.
        return grfStatusStr;
    }

    /**
     * 根据退货单状态返回对应颜色
     */
    public int getColor() {
        // Returns a resource id, not a color value, so the caller must resolve it through Android
        // resources. The default id covers a null status and any code without a case below, such
        // as 5.
        int textColorId = R.color.order_status_default_color;
        // Guards the switch, because switching on a null Integer unboxes it and throws
        // NullPointerException.
        if (grfStatus != null) {
            switch (grfStatus) {
                // Unlike the label, the color depends only on grfStatus. Express numbers,
                // operateType and appealFlag are ignored, so a status-4 record shown as "仲裁中"
                // still gets reject_closed.
                case 0:
                    textColorId = R.color.wait_to_audit;
                    break;
                // Statuses 12 and 13 share labels in getGrfStatusStr but get different colors
                // here: wait_to_sendback for 12 and wait_to_confirm for 13.
                case 12:
                    textColorId = R.color.wait_to_sendback;
                    break;
                case 13:
                    textColorId = R.color.wait_to_confirm;
                    break;
                // Status 4 uses the same reject_closed id as 34 and 40, so rejected, cancelled and
                // closed records all look alike.
                case 4:
                    textColorId = R.color.reject_closed;
                    break;
                // 27 and 33 fall through to one shared color. The same pattern is used for 34 and
                // 40 further down.
                case 27:
                case 33:
                    textColorId = R.color.wait_to_complete;
                    break;
                case 34:
                case 40:
                    textColorId = R.color.reject_closed;
                    break;
            }
        }
        return textColorId;
    }

    /**
     * Stores the value, but getGrfStatusStr never returns it, because that method recomputes and
     * overwrites the field first.
     */
    public void setGrfStatusStr(String grfStatusStr) {
        this.grfStatusStr = grfStatusStr;
    }

    public List<SoItemRpcVoForApp> getSoItemRpcVoList() {
        return soItemRpcVoList;
    }

    public void setSoItemRpcVoList(List<SoItemRpcVoForApp> soItemRpcVoList) {
        this.soItemRpcVoList = soItemRpcVoList;
    }

    /**
     * The getter name follows the field name as spelled and returns the stored model reference.
     */
    public AreaFaceModelForApp getAreaFaceMode() {
        return areaFaceMode;
    }

    public void setAreaFaceMode(AreaFaceModelForApp areaFaceMode) {
        this.areaFaceMode = areaFaceMode;
    }

    public Integer getPayServiceType() {
        return payServiceType;
    }

    public void setPayServiceType(Integer payServiceType) {
        this.payServiceType = payServiceType;
    }

    /**
     * Returns the stored list itself. Modifying it changes this bean's picture list.
     */
    public List<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
    }

    public Long getEndUserId() {
        return endUserId;
    }

    public void setEndUserId(Long endUserId) {
        this.endUserId = endUserId;
    }

    public String getRemindStr() {
        return remindStr;
    }

    public void setRemindStr(String remindStr) {
        this.remindStr = remindStr;
    }

    public String getEndUserName() {
        return endUserName;
    }

    public void setEndUserName(String endUserName) {
        this.endUserName = endUserName;
    }

    public Integer getIsMissingProduct() {
        return isMissingProduct;
    }

    public void setIsMissingProduct(Integer isMissingProduct) {
        this.isMissingProduct = isMissingProduct;
    }

    public Integer getIsReturnMoney() {
        return isReturnMoney;
    }

    public void setIsReturnMoney(Integer isReturnMoney) {
        this.isReturnMoney = isReturnMoney;
    }

    /**
     * This is a primitive int, so it reads 0 until set, unlike the nullable boxed fields above. No
     * other member here reads it, and it is unrelated to grfStatus.
     */
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
