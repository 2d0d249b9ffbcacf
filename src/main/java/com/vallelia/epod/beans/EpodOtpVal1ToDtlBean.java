/*
 * Carries the same String inputs as EpodOtpToDtlBean plus IOtp, six in all, each stored as given
 * by its setter with no validation. RequestStructure and ResponseStructure each hold one of these
 * as EpodOtpVal1ToDtl.
 */
package com.vallelia.epod.beans;

public class EpodOtpVal1ToDtlBean 
{
	private String Brick;
	private String IApp;
	private String ILicno;
	private String IMobno;
	/**
	 * IOtp is the one field EpodOtpToDtlBean lacks, and it starts null until setIOtp is called.
	 */
	private String IOtp;
	private String IPswd;
	
	public String getBrick() {
		return Brick;
	}
	public String getIApp() {
		return IApp;
	}
	public String getILicno() {
		return ILicno;
	}
	public String getIMobno() {
		return IMobno;
	}
	public String getIOtp() {
		return IOtp;
	}
	public String getIPswd() {
		return IPswd;
	}
	public void setBrick(String brick) {
		Brick = brick;
	}
	public void setIApp(String iApp) {
		IApp = iApp;
	}
	public void setILicno(String iLicno) {
		ILicno = iLicno;
	}
	public void setIMobno(String iMobno) {
		IMobno = iMobno;
	}
	public void setIOtp(String iOtp) {
		IOtp = iOtp;
	}
	public void setIPswd(String iPswd) {
		IPswd = iPswd;
	}


}
