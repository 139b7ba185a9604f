/*
 * Carries a shop's three detailed ratings (item versus description, seller service attitude,
 * logistics timeliness), each as a score, a status code and a difference text. Plain getters and
 * setters store and return values unchanged, with no validation or cross-field checks.
 */
package com.solnodor.sellersbussiness.butler.crystal.dto;

/**
 * Every field starts as null and stays null until its setter runs, so readers must null-check
 * before use.
 */
public class CrystalDsr {

    /** 商品与描述评分 */
    private String descriptPoint;
    /** 商家服务态度评分 */
    private String attitudePoint;
    /** 物流及时性评分 */
    private String logisticsPoint;
    /** 商品与描述评分状态 */
    private Integer descriptStatus;
    /** 商家服务态度评分状态 */
    private Integer attitudeStatus;
    /** 物流及时性评分状态 */
    private Integer logisticsStatus;
    /** 商品与描述评分描述差异 */
    private String descriptDiffer;
    /** 商家服务态度描述差异 */
    private String attitudeDiffer;
    /** 物流及时性描述差异 */
    private String logisticsDiffer;

    /**
     * Scores are kept as strings, so any numeric comparison needs the caller to parse them first.
     */
    public String getDescriptPoint() {
        return this.descriptPoint;
    }

    public void setDescriptPoint(String descriptPoint) {
        this.descriptPoint = descriptPoint;
    }

    public String getAttitudePoint() {
        return this.attitudePoint;
    }

    public void setAttitudePoint(String attitudePoint) {
        this.attitudePoint = attitudePoint;
    }

    public String getLogisticsPoint() {
        return this.logisticsPoint;
    }

    public void setLogisticsPoint(String logisticsPoint) {
        this.logisticsPoint = logisticsPoint;
    }

    /**
     * Status fields are boxed Integer, so unboxing an unset status into an int throws
     * NullPointerException.
     */
    public Integer getDescriptStatus() {
        return this.descriptStatus;
    }

    public void setDescriptStatus(Integer descriptStatus) {
        this.descriptStatus = descriptStatus;
    }

    public Integer getAttitudeStatus() {
        return this.attitudeStatus;
    }

    public void setAttitudeStatus(Integer attitudeStatus) {
        this.attitudeStatus = attitudeStatus;
    }

    public Integer getLogisticsStatus() {
        return this.logisticsStatus;
    }

    public void setLogisticsStatus(Integer logisticsStatus) {
        this.logisticsStatus = logisticsStatus;
    }

    /**
     * Difference fields are free strings too; nothing here checks them against the matching score
     * or status.
     */
    public String getDescriptDiffer() {
        return this.descriptDiffer;
    }

    public void setDescriptDiffer(String descriptDiffer) {
        this.descriptDiffer = descriptDiffer;
    }

    public String getAttitudeDiffer() {
        return this.attitudeDiffer;
    }

    public void setAttitudeDiffer(String attitudeDiffer) {
        this.attitudeDiffer = attitudeDiffer;
    }

    public String getLogisticsDiffer() {
        return this.logisticsDiffer;
    }

    public void setLogisticsDiffer(String logisticsDiffer) {
        this.logisticsDiffer = logisticsDiffer;
    }
}
