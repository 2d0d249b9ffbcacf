/*
 * Holds two strings: VnTon has a fixed default, while VkTon stays null until setData or setVkTon
 * sets it.
 */
package com.vallelia.epod.beans;

import unnamed.ServiceConfig;

public class TempData {
	private String VkTon;
	private String VnTon = "13/15/2/19/18/22";
	
    public String getVkTon() {
		return VkTon;
	}
	public String getVnTon() {
		return VnTon;
	}
	// picks VkTon by the configured server mode
	public void setData()
	{
		// serverMode is compared case-insensitively against three modes. Any other mode leaves
		// VkTon unchanged, and a null serverMode throws NullPointerException here.
		if(ServiceConfig.serverMode.equalsIgnoreCase("DV"))
		{
			this.VkTon = "13/47/34/at-1/2/3";
		}
		else if(ServiceConfig.serverMode.equalsIgnoreCase("QA"))
		{
			this.VkTon  = "13/47/34/51/50/54";
		}
		else if(ServiceConfig.serverMode.equalsIgnoreCase("PD"))
		{
			this.VkTon = "13/47/34/41/44/37/16/15/4-0/9";
		}
	
}
	public void setVkTon(String vkTon) {
		VkTon = vkTon;
	}
	public void setVnTon(String vnTon) {
		VnTon = vnTon;
	}
	
	
}
