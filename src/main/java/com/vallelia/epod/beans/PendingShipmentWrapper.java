/*
 * Holds a list of PendingShipment under results, null until setResults supplies one.
 */
package com.vallelia.epod.beans;

import java.util.ArrayList;

public class PendingShipmentWrapper {
	ArrayList<PendingShipment> results;

	public ArrayList<PendingShipment> getResults() {
		return results;
	}

	public void setResults(ArrayList<PendingShipment> results) {
		this.results = results;
	}
}
