package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * An icon whose element text is a URL, resolved against the persisted base URL.
 */
@Deprecated
public class SDMODataIcon extends SDMParserDocument implements ISDMODataIcon {

	protected String baseUrl;

	/**
	 * Instantiates empty document with root element "icon".
	 */
	public SDMODataIcon() {
		super("icon");
	}

	/**
	 * Instantiates document from source document. Sets root element to <code>document</code> root element.
	 * 
	 * @param document
	 *            document to set as root
	 */
	public SDMODataIcon(SDMParserDocument document) {
		super(document);
	}

	protected SDMODataIcon(int[] lineIndex, String[] lines) {
		super(lineIndex, lines);
	}

	/**
	 * Width and height fall back to 0 when absent or non-numeric.
	 */
	public int getHeight() {
		int height;
		try {
			height = Integer.parseInt(getAttribute("height"));
		} catch (Exception e) {
			height = 0;
		}
		return height;
	}

	public String getUrl() {
		String link = getValue();
		return SDMParserDocument.resolveUrl(baseUrl, link);
	}

	public int getWidth() {
		int width;
		try {
			width = Integer.parseInt(getAttribute("width"));
		} catch (Exception e) {
			width = 0;
		}
		return width;
	}

	/**
	 * Reads document content from reader, followed by the base URL.
	 *
	 * @param reader
	 *            the reader to read document content from
	 * @throws SDMPersistenceException
	 *             if reading fails
	 */
	public void read(BufferedReader reader) throws SDMPersistenceException {
		// The base URL follows the document content, mirroring write; the bounded reader limits
		// its line length.
		super.read(reader);

		BufferedReader bufferedReader = new BoundedBufferedReader(reader);

		try {
			baseUrl = bufferedReader.readLine();
		} catch (IOException e) {
			throw new SDMPersistenceException(e);
		}
	}

	protected void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Writes document content to writer, followed by the base URL.
	 *
	 * @param writer
	 *            the writer to write document content to
	 * @throws SDMPersistenceException
	 *             if writing fails
	 */
	public void write(BufferedWriter writer) throws SDMPersistenceException {
		super.write(writer);

		try {
			writer.write(baseUrl);
			writer.newLine();
		} catch (IOException e) {
			throw new SDMPersistenceException(e);
		}
	}
}
