package com.solnodor.sellersbussiness.bean;

import com.solnodor.sellersbussiness.util.commons.AccountInfo;

import org.json.JSONArray;

/**
 * Plain value holder; every field may be null except merchantCateLeve2NameList, which starts as an
 * empty JSONArray.
 */
public class MerchantInfoVo implements AccountInfo {

	
	private String merchantName ;
	private String corporate ;
	private String charterNum ;
	private String licenseCompanyType ;
	/**
	 * Initialized to an empty array so getters return a usable array before any set; a setter call
	 * with null still replaces it with null.
	 */
	private JSONArray merchantCateLeve2NameList = new JSONArray() ;
	/**
	 * Boxed Long, so an absent date stays null instead of defaulting to 0; unboxing without a null
	 * check throws NullPointerException.
	 */
	private Long licenseStartDate ;
	private Long licenseEndDate ;
	private String registerAddress ;
	
	private String certificatesNum ;
	private String organiseNum ;
	/**
	 * Held as display text rather than a number, so no arithmetic or range check applies.
	 */
	private String capitalText ;		//  注册资本
	/**
	 * Also display text; the count is never parsed here.
	 */
	private String employeeNumText ;	//	公司人数
	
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
	 * @return the merchantCateLeve2NameList
	 */
	public JSONArray getMerchantCateLeve2NameList() {
		// Returns the live array, not a copy; changes made by the caller show up in this object.
		return merchantCateLeve2NameList;
	}
	/**
	 * @param merchantCateLeve2NameList the merchantCateLeve2NameList to set
	 */
	public void setMerchantCateLeve2NameList(JSONArray merchantCateLeve2NameList) {
		// Stores the given reference as is, so later edits to the passed array affect this object
		// too.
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
	@Override
	public String toString() {
		// Includes every field and prints the array through JSONArray.toString; null fields appear
		// as the text null.
		return "MerchantInfoVo [merchantName=" + merchantName + ", corporate="
				+ corporate + ", charterNum=" + charterNum
				+ ", licenseCompanyType=" + licenseCompanyType
				+ ", merchantCateLeve2NameList=" + merchantCateLeve2NameList
				+ ", licenseStartDate=" + licenseStartDate
				+ ", licenseEndDate=" + licenseEndDate + ", registerAddress="
				+ registerAddress + ", certificatesNum=" + certificatesNum
				+ ", organiseNum=" + organiseNum + ", capitalText="
				+ capitalText + ", employeeNumText=" + employeeNumText + "]";
	}
	
}
