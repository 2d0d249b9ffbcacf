/*
 * Request holder of nine String inputs and three String lists, each with a plain getter and setter
 * that store values as given. Unlike EpodUpdateSet and the login structures, its lists hold String
 * elements rather than bean types. The class creates none of its lists, so each stays null until
 * its setter runs.
 */
package com.vallelia.epod.beans;

import java.util.ArrayList;

public class RequestEpodDelShpSetStructure {
	
	private String Brick;
	private String IMobno;
	private String ILicno;
	private String ILifnr;
    /**
     * ITknum and ICnNumber are Strings with no format checks, so leading zeros or spaces pass
     * through unchanged.
     */
    private String ITknum;
    private String ICnNumber;
    private String ICnDate;
    private String IApp;
    private String ISearch;
    
    /**
     * The three lists share one element type, and the setters keep the caller's list itself, so
     * later changes to that list show through the getters.
     */
    private ArrayList<String> EpodDelshpToShpPend;
    private ArrayList<String> EpodDelshpToDellist;
    private ArrayList<String> EpodDelshpToLmess;
	public String getBrick() {
		return Brick;
	}
	public ArrayList<String> getEpodDelshpToDellist() {
		return EpodDelshpToDellist;
	}
	public ArrayList<String> getEpodDelshpToLmess() {
		return EpodDelshpToLmess;
	}
	public ArrayList<String> getEpodDelshpToShpPend() {
		return EpodDelshpToShpPend;
	}
	public String getIApp() {
		return IApp;
	}
	public String getICnDate() {
		return ICnDate;
	}
	public String getICnNumber() {
		return ICnNumber;
	}
	public String getILicno() {
		return ILicno;
	}
	public String getILifnr() {
		return ILifnr;
	}
	public String getIMobno() {
		return IMobno;
	}
	public String getISearch() {
		return ISearch;
	}
	public String getITknum() {
		return ITknum;
	}
	public void setBrick(String brick) {
		Brick = brick;
	}
	public void setEpodDelshpToDellist(ArrayList<String> epodDelshpToDellist) {
		EpodDelshpToDellist = epodDelshpToDellist;
	}
	public void setEpodDelshpToLmess(ArrayList<String> epodDelshpToLmess) {
		EpodDelshpToLmess = epodDelshpToLmess;
	}
	public void setEpodDelshpToShpPend(ArrayList<String> epodDelshpToShpPend) {
		EpodDelshpToShpPend = epodDelshpToShpPend;
	}
	public void setIApp(String iApp) {
		IApp = iApp;
	}
	public void setICnDate(String iCnDate) {
		ICnDate = iCnDate;
	}
	public void setICnNumber(String iCnNumber) {
		ICnNumber = iCnNumber;
	}
	public void setILicno(String iLicno) {
		ILicno = iLicno;
	}
	public void setILifnr(String iLifnr) {
		ILifnr = iLifnr;
	}
	public void setIMobno(String iMobno) {
		IMobno = iMobno;
	}
	public void setISearch(String iSearch) {
		ISearch = iSearch;
	}
	public void setITknum(String iTknum) {
		ITknum = iTknum;
	}
	   
}
