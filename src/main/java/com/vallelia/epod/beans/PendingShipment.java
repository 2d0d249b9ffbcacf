/*
 * Mutable record of nine String fields, read and written through plain accessors with no checks.
 * PendingShipmentWrapper gathers these into its results list.
 */
package com.vallelia.epod.beans;

public class PendingShipment {

	private String Azone;
	/**
	 * Drops is text rather than a number, so counting or comparing it needs parsing by the caller.
	 */
	private String Drops;
	private String Lifnr;
	private String Lrno;
	private String Lzone;
	private String Name1;
	private String Route;
	private String Tknum;
	private String Truck;
	/**
	 * Each getter returns the stored value as is, which is null until the matching setter runs.
	 */
	public String getAzone() {
		return Azone;
	}
	public String getDrops() {
		return Drops;
	}
	public String getLifnr() {
		return Lifnr;
	}
	public String getLrno() {
		return Lrno;
	}
	public String getLzone() {
		return Lzone;
	}
	public String getName1() {
		return Name1;
	}
	public String getRoute() {
		return Route;
	}
	public String getTknum() {
		return Tknum;
	}
	public String getTruck() {
		return Truck;
	}
	public void setAzone(String azone) {
		Azone = azone;
	}
	public void setDrops(String drops) {
		Drops = drops;
	}
	public void setLifnr(String lifnr) {
		Lifnr = lifnr;
	}
	public void setLrno(String lrno) {
		Lrno = lrno;
	}
	public void setLzone(String lzone) {
		Lzone = lzone;
	}
	public void setName1(String name1) {
		Name1 = name1;
	}
	public void setRoute(String route) {
		Route = route;
	}
	public void setTknum(String tknum) {
		Tknum = tknum;
	}
	public void setTruck(String truck) {
		Truck = truck;
	}
}
