/*
 * Wraps a parsed Parameter element of the parser's document tree and exposes its Mode, Name and
 * Type attributes as plain strings, each read through getAttribute with no conversion.
 */
package com.sap.mobile.lib.parser;

public class ODataParameter extends ParserDocument implements IODataParameter {

	private static final long serialVersionUID = 5243137282858654707L;

	public ODataParameter() {
		super("Parameter");
	}

	public ODataParameter(ParserDocument document) {
		super(document);
	}

	protected ODataParameter(int[] properties, String[] values) {
		super(properties, values);
	}

	public String getMode() {
		return getAttribute("Mode");
	}

	public String getName() {
		return getAttribute("Name");
	}

	public String getType() {
		return getAttribute("Type");
	}

}
