/*
 * Plain row holder for the Delta_Link_Schema table, pairing a URL key with its delta link; both
 * fields stay null after the no-argument constructor.
 */
package com.sap.mobile.lib.persistence.dao.model;

public class DeltaLinkSchema implements IDbSchema {

	private String UrlKey, DeltaLink;
	
	
	public DeltaLinkSchema() {
	}
	public DeltaLinkSchema(String urlKey, String deltaLink) {
		super();
		UrlKey = urlKey;
		DeltaLink = deltaLink;
	}
	public String getDeltaLink() {
		return DeltaLink;
	}
	public String getUrlKey() {
		return UrlKey;
	}
	public void setDeltaLink(String deltaLink) {
		DeltaLink = deltaLink;
	}
	public void setUrlKey(String urlKey) {
		UrlKey = urlKey;
	}
}
