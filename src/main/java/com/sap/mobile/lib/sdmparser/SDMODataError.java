package com.sap.mobile.lib.sdmparser;

@Deprecated
public class SDMODataError extends SDMParserDocument implements ISDMODataError {

	private static final long serialVersionUID = -8723858353107411388L;

	/**
	 * Instantiates empty document with root element "error".
	 */
	public SDMODataError() {
		super("error");
	}

	/**
	 * Instantiates document from source document. Sets root element to <code>document</code> root element.
	 * 
	 * @param document
	 *            document to set as root
	 */
	public SDMODataError(SDMParserDocument document) {
		super(document);
	}

	protected SDMODataError(int[] lineIndex, String[] lines) {
		super(lineIndex, lines);
	}

	public String getErrorCode() {
		return getValue("code");
	}

	public String getLang() {
		// Reads the xml:lang attribute of the message child element.
		return getAttribute("message", "xml:lang");
	}

	public String getMessage() {
		return getValue("message");
	}
}
