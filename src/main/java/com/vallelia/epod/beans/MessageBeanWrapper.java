/*
 * Wraps a list of Returns under results. The constructor starts it empty, so getResults is
 * non-null unless setResults(null) is called.
 */
package com.vallelia.epod.beans;

import java.util.ArrayList;

public class MessageBeanWrapper 
{
	private ArrayList<Returns> results;

	public MessageBeanWrapper() {
		results = new ArrayList<Returns>();
	}

	public ArrayList<Returns> getResults() {
		return results;
	}

	public void setResults(ArrayList<Returns> results) {
		this.results = results;
	}
	

}
