package com.sap.mobile.lib.parser;

/**
 * Parser class for IODataSubscriptionEntry elements
 * 
 */
public interface IODataSubscriptionEntry extends IODataEntry {

	/**
	 * Element names of a subscription entry. Each one has a getter and a setter below that read or
	 * write the element's text.
	 */
	public final static String ELEMENT_COLLECTION = "collection";

	/**
	 * The address to which change notifications for the subscribed collection are delivered.
	 */
	public final static String ELEMENT_DELIVERYADDRESS = "deliveryAddress";

	/**
	 * The select and filter elements keep the projection and the filter applied to the subscribed
	 * collection.
	 */
	public final static String ELEMENT_SELECT = "select";

	public final static String ELEMENT_FILTER = "filter";

	/**
	 * Return the Collection element
	 * 
	 * @return The Collection element
	 */
	public String getCollection();

	/**
	 * Return the Delivery Address element
	 * 
	 * @return The Delivery Address element
	 */
	public String getDeliveryAddress();

	/**
	 * Return the select element
	 * 
	 * @return The select element
	 */
	public String getSelect();

	/**
	 * Return the filter element
	 * 
	 * @return The filter element
	 */
	public String getFilter();

	/**
	 * Update the Collection element value
	 * 
	 * @param theCollection
	 *            The new value
	 */
	public void setCollection(String theCollection);

	/**
	 * Update the Delivery Address value
	 * 
	 * @param theDeliveryAddress
	 *            The new value
	 */
	public void setDeliveryAddress(String theDeliveryAddress);

	/**
	 * Update the select value
	 * 
	 * @param theSelect
	 *            The new value
	 */
	public void setSelect(String theSelect);

	/**
	 * Update the filter value
	 * 
	 * @param theFilter
	 *            The new value
	 */
	public void setFilter(String theFilter);

}
