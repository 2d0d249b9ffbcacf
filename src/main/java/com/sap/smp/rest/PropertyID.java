package com.sap.smp.rest;

/**
*The PropertyID class holds SAP client library constants
* that are related to server communications   
*/

public class PropertyID {
	
	protected static final String SMP_REST_TAG = "SMP_REST";
	/**
	 * The four trace levels accepted by setTraceLevel; any other value becomes TrcLvl_MEDIUM.
	 */
	public static final int TrcLvl_HIGH = 3487;
	public static final int TrcLvl_LOW = 0;
	public static final int TrcLvl_MEDIUM = 2697;
	public static final int TrcLvl_NONE = Integer.MIN_VALUE;

}
