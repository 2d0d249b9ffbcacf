/*
 * Subscription entry that keeps its delivery address, collection, filter and select as entry
 * properties under those keys, set through putPropertyValue and read back through
 * getPropertyValue.
 */
package com.sap.mobile.lib.sdmparser;

@Deprecated
public class SDMODataSubscriptionEntry extends SDMODataEntry implements ISDMODataSubscriptionEntry {

	protected SDMODataSubscriptionEntry(final int[] fonKeys, final String[] fonValues) {
		super(fonKeys, fonValues);
	}

	public SDMODataSubscriptionEntry() {
		super();

	}

	public SDMODataSubscriptionEntry(final SDMParserDocument sdmDocument) {
		super(sdmDocument);

	}

	public SDMODataSubscriptionEntry(final String deliveryAddress, final String collection) {
		this(deliveryAddress, collection, null, null, null, null);

	}

	/**
	 * Null arguments are skipped rather than passed on, because each setter rejects null. The
	 * two-argument constructor therefore sets only deliveryAddress and collection.
	 */
	public SDMODataSubscriptionEntry(final String deliveryAddress, final String collection, final String filter, final String select,
			final String title, final String authorName) {
		super();
		if (deliveryAddress != null) {
			this.setDeliveryAddress(deliveryAddress);
		}
		if (collection != null) {
			this.setCollection(collection);
		}
		if (filter != null) {
			this.setFilter(filter);
		}
		if (select != null) {
			this.setSelect(select);
		}

		if (title != null) {
			this.setTitle(title);
		}
		if (authorName != null) {
			this.setAuthorName(authorName);
		}
	}

	@Override
	public String getCollection() {
		return this.getPropertyValue("collection");
	}

	@Override
	public String getDeliveryAddress() {
		return this.getPropertyValue("deliveryAddress");
	}

	@Override
	public String getFilter() {
		return this.getPropertyValue("filter");
	}

	@Override
	public String getSelect() {
		return this.getPropertyValue("select");
	}

	/**
	 * Overwrites any earlier value; since null is refused, none of these setters can clear a
	 * property once it is set.
	 */
	@Override
	public void setCollection(final String collection) {
		if (collection == null) {
			throw new IllegalArgumentException("Argument 'collection' must not be null");
		}
		this.putPropertyValue("collection", collection);
	}

	@Override
	public void setDeliveryAddress(final String deliveryAddress) {
		if (deliveryAddress == null) {
			throw new IllegalArgumentException("Argument 'deliveryAddress' must not be null");
		}
		this.putPropertyValue("deliveryAddress", deliveryAddress);
	}

	@Override
	public void setFilter(final String filterString) {
		if (filterString == null) {
			throw new IllegalArgumentException("Argument 'filterString' must not be null");
		}
		this.putPropertyValue("filter", filterString);
	}

	@Override
	public void setSelect(final String selectString) {
		if (selectString == null) {
			throw new IllegalArgumentException("Argument 'selectString' must not be null");
		}
		this.putPropertyValue("select", selectString);
	}
}
