/*
 * Pairs a Dummy string with one EpodOtpToDtlBean and a Returns list. ResponseLoginStructure has
 * the same members but holds EpodOtpToRet inside a MessageBeanWrapper instead of a bare list.
 */
package com.vallelia.epod.beans;

import java.util.ArrayList;

public class RequestLoginStructure 
{
	private String Dummy;
	private EpodOtpToDtlBean EpodOtpToDtl;
	private ArrayList<Returns> EpodOtpToRet;
	
	public String getDummy() {
		return Dummy;
	}
	public EpodOtpToDtlBean getEpodOtpToDtl() {
		return EpodOtpToDtl;
	}
	public ArrayList<Returns> getEpodOtpToRet() {
		return EpodOtpToRet;
	}
	public void setDummy(String dummy) {
		Dummy = dummy;
	}
	public void setEpodOtpToDtl(EpodOtpToDtlBean epodOtpToDtl) {
		EpodOtpToDtl = epodOtpToDtl;
	}
	public void setEpodOtpToRet(ArrayList<Returns> epodOtpToRet) {
		EpodOtpToRet = epodOtpToRet;
	}
	
}
