/*
 * One message entry made of seven String values, with no checks. Data, EpodUpdateSet,
 * MessageBeanWrapper, RequestLoginStructure and RequestStructure keep lists of these.
 */
package com.vallelia.epod.beans;

public class Returns 
{

	private String Msgid;
	private String Msgno;
	private String Msgty;
	/**
	 * Msgv1 to Msgv4 are four independent slots with identical accessors, and nothing here ties
	 * them to each other or to Msgno.
	 */
	private String Msgv1;
	private String Msgv2;
	private String Msgv3;
	private String Msgv4;
	
	public String getMsgid() {
		return Msgid;
	}
	public String getMsgno() {
		return Msgno;
	}
	public String getMsgty() {
		return Msgty;
	}
	public String getMsgv1() {
		return Msgv1;
	}
	public String getMsgv2() {
		return Msgv2;
	}
	public String getMsgv3() {
		return Msgv3;
	}
	public String getMsgv4() {
		return Msgv4;
	}
	public void setMsgid(String msgid) {
		Msgid = msgid;
	}
	public void setMsgno(String msgno) {
		Msgno = msgno;
	}
	public void setMsgty(String msgty) {
		Msgty = msgty;
	}
	public void setMsgv1(String msgv1) {
		Msgv1 = msgv1;
	}
	public void setMsgv2(String msgv2) {
		Msgv2 = msgv2;
	}
	public void setMsgv3(String msgv3) {
		Msgv3 = msgv3;
	}
	public void setMsgv4(String msgv4) {
		Msgv4 = msgv4;
	}
	
}
