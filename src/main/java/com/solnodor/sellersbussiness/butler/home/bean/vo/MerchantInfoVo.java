package com.solnodor.sellersbussiness.butler.home.bean.vo;

import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import org.json.JSONArray;

/**
 * 商家信息VO
 *
 */
public class MerchantInfoVo implements BaseType {
    private String merchantName;  // 名称
    private String corporate;// 法人
    private String charterNum;// 营业执照号
    private String licenseCompanyType;//公司类型
    /**
     * Starts as an empty array so callers can iterate without a null check, unless the setter is
     * given null.
     */
    private JSONArray merchantCateLeve2NameList = new JSONArray();// 经营范围
    /**
     * Boxed Long, so null means no value; unboxing an unset date throws.
     */
    private Long licenseStartDate;// 执照认证开始日期
    private Long licenseEndDate;// 执照认证截止日期
    private String registerAddress;// 注册地址
    /**
     * Shares the meaning given to charterNum, but the two are separate fields and never copied
     * into each other.
     */
    private String certificatesNum;// 营业执照号
    private String organiseNum;// 组织机构代码
    /**
     * Kept as display text, not a number, so no arithmetic or sorting by value is possible here.
     */
    private String capitalText;// 注册资本
    private String employeeNumText;// 员工人数

    /**
     * @return the corporate
     */
    public String getCorporate() {
        return corporate;
    }

    /**
     * @param corporate the corporate to set
     */
    public void setCorporate(String corporate) {
        this.corporate = corporate;
    }

    /**
     * @return the charterNum
     */
    public String getCharterNum() {
        return charterNum;
    }

    /**
     * @param charterNum the charterNum to set
     */
    public void setCharterNum(String charterNum) {
        this.charterNum = charterNum;
    }

    /**
     * @return the licenseCompanyType
     */
    public String getLicenseCompanyType() {
        return licenseCompanyType;
    }

    /**
     * @param licenseCompanyType the licenseCompanyType to set
     */
    public void setLicenseCompanyType(String licenseCompanyType) {
        this.licenseCompanyType = licenseCompanyType;
    }

    /**
     * @return the registerAddress
     */
    public String getRegisterAddress() {
        return registerAddress;
    }

    /**
     * @param registerAddress the registerAddress to set
     */
    public void setRegisterAddress(String registerAddress) {
        this.registerAddress = registerAddress;
    }

    /**
     * @return the certificatesNum
     */
    public String getCertificatesNum() {
        return certificatesNum;
    }

    /**
     * @param certificatesNum the certificatesNum to set
     */
    public void setCertificatesNum(String certificatesNum) {
        this.certificatesNum = certificatesNum;
    }

    /**
     * @return the organiseNum
     */
    public String getOrganiseNum() {
        return organiseNum;
    }

    /**
     * @param organiseNum the organiseNum to set
     */
    public void setOrganiseNum(String organiseNum) {
        this.organiseNum = organiseNum;
    }

    /**
     * @return the capitalText
     */
    public String getCapitalText() {
        return capitalText;
    }

    /**
     * @param capitalText the capitalText to set
     */
    public void setCapitalText(String capitalText) {
        this.capitalText = capitalText;
    }

    /**
     * @return the employeeNumText
     */
    public String getEmployeeNumText() {
        return employeeNumText;
    }

    /**
     * @param employeeNumText the employeeNumText to set
     */
    public void setEmployeeNumText(String employeeNumText) {
        this.employeeNumText = employeeNumText;
    }

    /**
     * @return the merchantCateLeve2NameList
     */
    public JSONArray getMerchantCateLeve2NameList() {
        return merchantCateLeve2NameList;
    }

    /**
     * @param merchantCateLeve2NameList the merchantCateLeve2NameList to set
     */
    public void setMerchantCateLeve2NameList(JSONArray merchantCateLeve2NameList) {
        this.merchantCateLeve2NameList = merchantCateLeve2NameList;
    }

    /**
     * @return the licenseStartDate
     */
    public Long getLicenseStartDate() {
        return licenseStartDate;
    }

    /**
     * @param licenseStartDate the licenseStartDate to set
     */
    public void setLicenseStartDate(Long licenseStartDate) {
        this.licenseStartDate = licenseStartDate;
    }

    /**
     * @return the licenseEndDate
     */
    public Long getLicenseEndDate() {
        return licenseEndDate;
    }

    /**
     * @param licenseEndDate the licenseEndDate to set
     */
    public void setLicenseEndDate(Long licenseEndDate) {
        this.licenseEndDate = licenseEndDate;
    }

    /**
     * @return the merchantName
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * @param merchantName the merchantName to set
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * Includes every field, JSONArray content included, so the output grows with the size of the
     * business scope list.
     */
    @Override
    public String toString() {
        return "MerchantInfoVo [merchantName=" + merchantName + ", corporate=" + corporate + ", charterNum="
                + charterNum + ", licenseCompanyType=" + licenseCompanyType + ", merchantCateLeve2NameList="
                + merchantCateLeve2NameList + ", licenseStartDate=" + licenseStartDate + ", licenseEndDate="
                + licenseEndDate + ", registerAddress=" + registerAddress + ", certificatesNum=" + certificatesNum
                + ", organiseNum=" + organiseNum + ", capitalText=" + capitalText + ", employeeNumText="
                + employeeNumText + "]";
    }

}
