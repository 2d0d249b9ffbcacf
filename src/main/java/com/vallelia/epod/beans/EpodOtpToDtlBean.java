/*
 * Carries five String inputs, set and read through direct accessors that store values as given
 * with no checks. RequestLoginStructure and ResponseLoginStructure each hold one of these as their
 * EpodOtpToDtl value.
 */
package com.vallelia.epod.beans;

public class EpodOtpToDtlBean 
{

	private String Brick;
	private String IApp;
	private String ILicno;
	private String IMobno;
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

	public void setIPswd(String iPswd) {
		IPswd = iPswd;
	}
}
