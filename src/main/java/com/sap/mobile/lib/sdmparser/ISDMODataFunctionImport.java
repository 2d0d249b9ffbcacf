package com.sap.mobile.lib.sdmparser;

/**
 * Parsed FunctionImport element: its return type and entity set.
 */
@Deprecated
public interface ISDMODataFunctionImport extends ISDMParserDocument {

	/**
	 * The raw type string from the metadata, which may be a Collection(...) form.
	 * getReturnTypeEnum classifies it.
	 */
	String getReturnType();

	/**
	 * The return type sorted into the kinds listed in RETURNTYPE_ENUM.
	 */
	RETURNTYPE_ENUM getReturnTypeEnum();

	String getEntitySet();

	String getName();

	/**
	 * Kinds of return type of a function import.
	 */
	enum RETURNTYPE_ENUM {

		RETURNTYPE_SIMPLE,
		RETURNTYPE_COMPLEX,
		RETURNTYPE_ENTRY,
		RETURNTYPE_FEED,
		/**
		 * Collection forms of the simple and complex kinds; a collection of entries is a feed.
		 */
		RETURNTYPE_SIMPLE_COLLECTION,
		RETURNTYPE_COMPLEX_COLLECTION
	}
}
