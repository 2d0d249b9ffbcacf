package com.sap.mobile.lib.sdmparser;

/**
 * Document for &lt;Parameter&gt;
 */
@Deprecated
public class SDMODataParameter extends SDMParserDocument implements ISDMODataParameter {
	private static final long serialVersionUID = 5243137282858654707L;
	
	public SDMODataParameter() {
		super("Parameter");
	}
	
	/**
	 * Wraps an existing parsed document so its attributes can be read through this typed view.
	 */
	public SDMODataParameter(SDMParserDocument doc) {
		super(doc);
	}
	
	protected SDMODataParameter(int[] pathNodes, String[] attributes) {
		super(pathNodes, attributes);
	}

	/**
	 * Return mode, that is, In, Out or InOut
	 * @return
	 */
	public String getMode() {
		// Callers only compare this value with "In" and "Out"; a missing Mode yields null.
		return this.getAttribute("Mode");
	}

	/**
	 * The name of the parameter
	 */
	public String getName() {
		return this.getAttribute("Name");
	}
	
	/**
	 * Return the type of a parameter
	 * @return
	 */
	public String getType() {
		return this.getAttribute("Type");
	}

}
