/*
 * Request holder of seven String inputs and the String list EpodToOtp, each behind a plain
 * accessor pair with no checks or defaults.
 */
package com.vallelia.epod.beans;

import java.util.ArrayList;

public class RequestOTPStructure
{

	private String ILicno ; 
	private String IMobno ; 
	/**
	 * This is a list of String, not Returns, and the setter keeps the caller's list rather than a
	 * copy.
	 */
	private ArrayList<String> EpodToOtp ; 
	private String ICnNumber ; 
	private String IApp ; 
	private String ICnDate; 
	private String IPodType;
	/**
	 * IIndicator's accessors sit before the others but behave the same way: the setter stores the
	 * value as given, and the getter returns it, or null if it was never set.
	 */
	private String IIndicator;
	
	public String getIIndicator() {
		return IIndicator;
	}
	public void setIIndicator(String iIndicator) {
		IIndicator = iIndicator;
	}
	public String getILicno() {
		return ILicno;
	}
	public ArrayList<String> getEpodToOtp() {
		return EpodToOtp;
	}
	public String getIApp() {
		return IApp;
	}
	public String getICnDate() {
		return ICnDate;
	}
	public String getICnNumber() {
		return ICnNumber;
	}
	public String getIMobno() {
		return IMobno;
	}
	public String getIPodType() {
		return IPodType;
	}
	public void setILicno(String iLicno) {
		ILicno = iLicno;
	}
	public void setEpodToOtp(ArrayList<String> epodToOtp) {
		EpodToOtp = epodToOtp;
	}
	public void setIApp(String iApp) {
		IApp = iApp;
	}
	public void setICnDate(String iCnDate) {
		ICnDate = iCnDate;
	}
	public void setICnNumber(String iCnNumber) {
		ICnNumber = iCnNumber;
	}
	public void setIMobno(String iMobno) {
		IMobno = iMobno;
	}
	public void setIPodType(String iPodType) {
		IPodType = iPodType;
	} 
}
