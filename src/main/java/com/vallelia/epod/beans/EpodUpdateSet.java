/*
 * Groups five String header values with two lists: EpodUpdateToDetlSt of EpodUpdateToDetlist rows
 * and EpodUpdateToLmess of Returns messages. The message list is reachable through two accessor
 * pairs, getEpodUpdateToLmess/setEpodUpdateToLmess and getResults/setResults, and both pairs read
 * and write the same field.
 */
package com.vallelia.epod.beans;

import java.util.ArrayList;

public class EpodUpdateSet {
	 private String Brick;
	 private String IMobno;
	 private String ILicno;
	 private String IPodType;
	 private String IApp;
	 private ArrayList<EpodUpdateToDetlist> EpodUpdateToDetlSt ;
	 /**
	  * Package-private, unlike the other fields, so classes in this package can also read or
	  * replace it directly.
	  */
	 ArrayList<Returns> EpodUpdateToLmess;
	 
	 
	public String getBrick() {
		return Brick;
	}
	public ArrayList<EpodUpdateToDetlist> getEpodUpdateToDetlSt() {
		return EpodUpdateToDetlSt;
	}
	public ArrayList<Returns> getEpodUpdateToLmess() {
		return EpodUpdateToLmess;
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
	public String getIPodType() {
		return IPodType;
	}
	public void setBrick(String brick) {
		Brick = brick;
	}
	public void setEpodUpdateToDetlSt(
			ArrayList<EpodUpdateToDetlist> epodUpdateToDetlSt) {
		EpodUpdateToDetlSt = epodUpdateToDetlSt;
	}
	public void setEpodUpdateToLmess(ArrayList<Returns> epodUpdateToLmess) {
		EpodUpdateToLmess = epodUpdateToLmess;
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
	public void setIPodType(String iPodType) {
		IPodType = iPodType;
	}
	/**
	 * @return the results
	 */
	public ArrayList<Returns> getResults() {
		// Returns EpodUpdateToLmess rather than a separate results field, so setEpodUpdateToLmess
		// and setResults overwrite each other.
		return EpodUpdateToLmess;
	}
	/**
	 * @param results the results to set
	 */
	public void setResults(ArrayList<Returns> results) {
		this.EpodUpdateToLmess = results;
	}
	 
}
