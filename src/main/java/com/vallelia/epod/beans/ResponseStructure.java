/*
 * Response-side counterpart of RequestStructure, in which EpodOtpVal1Ret is a MessageBeanWrapper,
 * so the Returns entries are reached through getEpodOtpVal1Ret().getResults(). That call throws
 * NullPointerException if the wrapper was never set.
 */
package com.vallelia.epod.beans;

public class ResponseStructure {
	private String Dummy;
	private EpodOtpVal1ToDtlBean EpodOtpVal1ToDtl;
	private MessageBeanWrapper EpodOtpVal1Ret;
	
	public String getDummy() {
		return Dummy;
	}
	public MessageBeanWrapper getEpodOtpVal1Ret() {
		return EpodOtpVal1Ret;
	}
	public EpodOtpVal1ToDtlBean getEpodOtpVal1ToDtl() {
		return EpodOtpVal1ToDtl;
	}
	public void setDummy(String dummy) {
		Dummy = dummy;
	}
	public void setEpodOtpVal1Ret(MessageBeanWrapper epodOtpVal1Ret) {
		EpodOtpVal1Ret = epodOtpVal1Ret;
	}
	public void setEpodOtpVal1ToDtl(EpodOtpVal1ToDtlBean epodOtpVal1ToDtl) {
		EpodOtpVal1ToDtl = epodOtpVal1ToDtl;
	}
	
}
