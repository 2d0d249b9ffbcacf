/*
 * Response-side counterpart of RequestLoginStructure, in which EpodOtpToRet is a
 * MessageBeanWrapper, so its Returns entries sit one level deeper, under results.
 */
package com.vallelia.epod.beans;

public class ResponseLoginStructure 
{
	private String Dummy;
	private EpodOtpToDtlBean EpodOtpToDtl;
	/**
	 * Null until set; a newly constructed MessageBeanWrapper brings an empty results list.
	 */
	private MessageBeanWrapper EpodOtpToRet;
	
	public String getDummy() {
		return Dummy;
	}
	public EpodOtpToDtlBean getEpodOtpToDtl() {
		return EpodOtpToDtl;
	}
	public MessageBeanWrapper getEpodOtpToRet() {
		return EpodOtpToRet;
	}
	public void setDummy(String dummy) {
		Dummy = dummy;
	}
	public void setEpodOtpToDtl(EpodOtpToDtlBean epodOtpToDtl) {
		EpodOtpToDtl = epodOtpToDtl;
	}
	public void setEpodOtpToRet(MessageBeanWrapper epodOtpToRet) {
		EpodOtpToRet = epodOtpToRet;
	}
	
	

}
