package com.sap.mobile.lib.sdmparser;

/**
 * Entry of a subscription: the collection it watches, where to deliver, and its select and filter.
 */
@Deprecated
public interface ISDMODataSubscriptionEntry extends ISDMODataEntry {

	String getCollection();

	void setCollection(String collection);

	String getDeliveryAddress();

	void setDeliveryAddress(String deliveryAddress);

	String getSelect();

	void setSelect(String select);

	/**
	 * Select and filter narrow what the subscription delivers for its collection.
	 */
	String getFilter();

	void setFilter(String filter);
}
