/*
 * Holds a list of Returns entries under results, which stays null until setResults supplies one.
 */
package com.vallelia.epod.beans;

import java.util.ArrayList;

public class Data 
{
	ArrayList<Returns> results;

	public ArrayList<Returns> getResults() {
		return results;
	}

	public void setResults(ArrayList<Returns> results) {
		this.results = results;
	}
	
}
