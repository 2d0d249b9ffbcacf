/*
 * Mutable holder of eight String values, each read and written through a plain getter and setter
 * pair with no checks. Any of them may therefore be null or empty, and nothing here fills a
 * default.
 */
package com.vallelia.epod.beans;

public class DriverDetails {
	private String licenceNo;
    private String mobileNo;
    private String cnNumber;
    private String cnDate;
    private String brick;
    private String epodType;
    /**
     * isLogin is a String rather than a boolean, so callers compare text values. It stays null
     * until setIsLogin runs.
     */
    private String isLogin;
    private String password;
    
    
	public String getBrick() {
		return brick;
	}
	public String getCnDate() {
		return cnDate;
	}
	public String getCnNumber() {
		return cnNumber;
	}
	public String getEpodType() {
		return epodType;
	}
	public String getIsLogin() {
		return isLogin;
	}
	public String getLicenceNo() {
		return licenceNo;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public String getPassword() {
		return password;
	}
	public void setBrick(String brick) {
		this.brick = brick;
	}
	public void setCnDate(String cnDate) {
		this.cnDate = cnDate;
	}
	public void setCnNumber(String cnNumber) {
		this.cnNumber = cnNumber;
	}
	public void setEpodType(String epodType) {
		this.epodType = epodType;
	}
	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}
	public void setLicenceNo(String licenceNo) {
		this.licenceNo = licenceNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public void setPassword(String password) {
		this.password = password;
	}

}
