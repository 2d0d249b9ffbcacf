package com.sap.mobile.lib.sdmparser;

/**
 * Document for &lt;NavigationProperty&gt;
 */
@Deprecated
public class SDMODataNavigationProperty extends SDMParserDocument implements
		ISDMODataNavigationProperty {
	
	/**
	 * Element name without a namespace prefix, unlike the Atom link element.
	 */
	public SDMODataNavigationProperty() {
		super("NavigationProperty");
	}
	
	public SDMODataNavigationProperty(SDMParserDocument doc) {
		super(doc);
	}
	
	protected SDMODataNavigationProperty(int[] pathNodes, String[] attributes) {
		super(pathNodes, attributes);
	}
	
	/**
	 * returns the contents of the FromRole attribute
	 * @return
	 */
	public String getFromRole(){
		// All getters return the raw attribute text, which may be null when the attribute is
		// absent.
		return this.getAttribute("FromRole");
	}
	
	/**
	 * returns the contents of the Name attribute
	 * @return
	 */
	public String getName(){
		return this.getAttribute("Name");
	}
	
	/**
	 * returns the contents of the Relationship attribute
	 * @return
	 */
	public String getRelationship(){
		return this.getAttribute("Relationship");
	}
	
	/**
	 * returns the contents of the ToRole attribute
	 * @return
	 */
	public String getToRole(){
		return this.getAttribute("ToRole");
	}

}
