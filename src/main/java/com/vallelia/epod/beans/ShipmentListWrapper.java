/*
 * Holds a list of ShipmentList under results, null until setResults supplies one.
 */
package com.vallelia.epod.beans;

import java.util.ArrayList;

public class ShipmentListWrapper {
	ArrayList<ShipmentList> results;

	public ArrayList<ShipmentList> getResults() {
		return results;
	}

	public void setResults(ArrayList<ShipmentList> results) {
		this.results = results;
	}
}
