/*
 * Mutable record of fifteen String values and one boolean flag, each behind a plain accessor pair
 * with no validation. ShipmentListWrapper gathers these into its results list. Every value except
 * the flag is text, so any sorting or summing needs parsing by the caller.
 */
package com.vallelia.epod.beans;

public class ShipmentList {
	private String Vbeln;
	private String Vgbel;
	private String Matnr;
	private String Kunnr;
	private String Name1;
	private String Ort01;
	private String Blno;
	private String Tknum;
	private String Bldat;
	private String Lrno;
	private String Lrdt;
	private String Maktx;
	/**
	 * Blqty is a String, so an empty value or one with separators passes through unchanged and
	 * only fails when a caller parses it.
	 */
	private String Blqty;
	private String Uom;
	private String Tpndt;
	
	
	/**
	 * This is the only non-String field. As a primitive boolean it starts false rather than null,
	 * and its getter uses the is prefix.
	 */
	private boolean temptbDlvIntact;
	
	public String getBldat() {
		return Bldat;
	}
	public String getBlno() {
		return Blno;
	}
	public String getBlqty() {
		return Blqty;
	}
	public String getKunnr() {
		return Kunnr;
	}
	public String getLrdt() {
		return Lrdt;
	}
	public String getLrno() {
		return Lrno;
	}
	public String getMaktx() {
		return Maktx;
	}
	public String getMatnr() {
		return Matnr;
	}
	public String getName1() {
		return Name1;
	}
	public String getOrt01() {
		return Ort01;
	}
	public String getTknum() {
		return Tknum;
	}
	public String getTpndt() {
		return Tpndt;
	}
	public String getUom() {
		return Uom;
	}
	public String getVbeln() {
		return Vbeln;
	}
	public String getVgbel() {
		return Vgbel;
	}
	public void setBldat(String bldat) {
		Bldat = bldat;
	}
	public void setBlno(String blno) {
		Blno = blno;
	}
	public void setBlqty(String blqty) {
		Blqty = blqty;
	}
	public void setKunnr(String kunnr) {
		Kunnr = kunnr;
	}
	public void setLrdt(String lrdt) {
		Lrdt = lrdt;
	}
	public void setLrno(String lrno) {
		Lrno = lrno;
	}
	public void setMaktx(String maktx) {
		Maktx = maktx;
	}
	public void setMatnr(String matnr) {
		Matnr = matnr;
	}
	public void setName1(String name1) {
		Name1 = name1;
	}
	public void setOrt01(String ort01) {
		Ort01 = ort01;
	}
	public boolean isTemptbDlvIntact() {
		return temptbDlvIntact;
	}
	/**
	 * Sets the flag directly, and nothing here resets it, so a reused instance keeps the last
	 * value.
	 */
	public void setTemptbDlvIntact(boolean temptbDlvIntact) {
		this.temptbDlvIntact = temptbDlvIntact;
	}
	public void setTknum(String tknum) {
		Tknum = tknum;
	}
	public void setTpndt(String tpndt) {
		Tpndt = tpndt;
	}
	public void setUom(String uom) {
		Uom = uom;
	}
	public void setVbeln(String vbeln) {
		Vbeln = vbeln;
	}
	public void setVgbel(String vgbel) {
		Vgbel = vgbel;
	}
}
