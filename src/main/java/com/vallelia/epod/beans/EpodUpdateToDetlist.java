/*
 * Serializable row of twelve String values with no parsing, so the text format of each is whatever
 * the caller sets. EpodUpdateSet holds a list of these as EpodUpdateToDetlSt.
 */
package com.vallelia.epod.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Adding, removing
 * or renaming a field changes it, and instances serialized before that then fail to deserialize.
 */
public class EpodUpdateToDetlist implements Serializable
{
	private String Vbelv; 
	private String Vbeln; 
	private String Tknum; 
	private String CrmDelDt; 
	private String CrmDelInDt;
	private String CrmDelInTm; 
	private String CrmDelOutDt; 
	private String CrmDelOutTm; 
	/**
	 * CrmDelQty, CrmCtnQty and CrmSwpngQty are held as text, so a caller doing arithmetic must
	 * parse them first. An empty or null value will not parse as a number.
	 */
	private String CrmDelQty; 
	private String CrmDelUom; 
	private String CrmCtnQty; 
	private String CrmSwpngQty;
	
	public String getCrmCtnQty() {
		return CrmCtnQty;
	}
	public String getCrmDelDt() {
		return CrmDelDt;
	}
	public String getCrmDelInDt() {
		return CrmDelInDt;
	}
	public String getCrmDelInTm() {
		return CrmDelInTm;
	}
	public String getCrmDelOutDt() {
		return CrmDelOutDt;
	}
	public String getCrmDelOutTm() {
		return CrmDelOutTm;
	}
	public String getCrmDelQty() {
		return CrmDelQty;
	}
	public String getCrmDelUom() {
		return CrmDelUom;
	}
	public String getCrmSwpngQty() {
		return CrmSwpngQty;
	}
	public String getTknum() {
		return Tknum;
	}
	public String getVbeln() {
		return Vbeln;
	}
	public String getVbelv() {
		return Vbelv;
	}
	public void setCrmCtnQty(String crmCtnQty) {
		CrmCtnQty = crmCtnQty;
	}
	public void setCrmDelDt(String crmDelDt) {
		CrmDelDt = crmDelDt;
	}
	public void setCrmDelInDt(String crmDelInDt) {
		CrmDelInDt = crmDelInDt;
	}
	public void setCrmDelInTm(String crmDelInTm) {
		CrmDelInTm = crmDelInTm;
	}
	public void setCrmDelOutDt(String crmDelOutDt) {
		CrmDelOutDt = crmDelOutDt;
	}
	public void setCrmDelOutTm(String crmDelOutTm) {
		CrmDelOutTm = crmDelOutTm;
	}
	public void setCrmDelQty(String crmDelQty) {
		CrmDelQty = crmDelQty;
	}
	public void setCrmDelUom(String crmDelUom) {
		CrmDelUom = crmDelUom;
	}
	public void setCrmSwpngQty(String crmSwpngQty) {
		CrmSwpngQty = crmSwpngQty;
	}
	public void setTknum(String tknum) {
		Tknum = tknum;
	}
	public void setVbeln(String vbeln) {
		Vbeln = vbeln;
	}
	public void setVbelv(String vbelv) {
		Vbelv = vbelv;
	}
	
}
