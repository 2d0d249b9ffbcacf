/*
 * Pairs a Dummy string with one EpodOtpVal1ToDtlBean and a Returns list. ResponseStructure carries
 * the same members but keeps EpodOtpVal1Ret inside a MessageBeanWrapper.
 */
package com.vallelia.epod.beans;

import java.util.ArrayList;

public class RequestStructure
{
	private String Dummy;
	private EpodOtpVal1ToDtlBean EpodOtpVal1ToDtl;
	
	/**
	 * Package-private, unlike the other two fields, and null until set.
	 */
	ArrayList<Returns> EpodOtpVal1Ret;

	public String getDummy() {
		return Dummy;
	}

	public ArrayList<Returns> getEpodOtpVal1Ret() {
		return EpodOtpVal1Ret;
	}

	public EpodOtpVal1ToDtlBean getEpodOtpVal1ToDtl() {
		return EpodOtpVal1ToDtl;
	}

	public void setDummy(String dummy) {
		Dummy = dummy;
	}

	public void setEpodOtpVal1Ret(ArrayList<Returns> epodOtpVal1Ret) {
		EpodOtpVal1Ret = epodOtpVal1Ret;
	}

	public void setEpodOtpVal1ToDtl(EpodOtpVal1ToDtlBean epodOtpVal1ToDtl) {
		EpodOtpVal1ToDtl = epodOtpVal1ToDtl;
	}


	
}
