/*
 * Wraps an icon element, giving its width and height attributes as integers and its text as a URL
 * resolved against baseUrl. baseUrl comes from setBaseUrl or read and is persisted as one extra
 * line after the inherited data, written by write and read back by read in the same order.
 */
package com.sap.mobile.lib.parser;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public class ODataIcon extends ParserDocument implements IODataIcon
{

	// ------------------------------------------------------------------
	// Members
	// ------------------------------------------------------------------
	protected String baseUrl;

	// ------------------------------------------------------------------
	// Constructor/s
	// ------------------------------------------------------------------

	public ODataIcon()
	{
		super("icon");
	}

	public ODataIcon(final ParserDocument pDocument)
	{
		super(pDocument);
	}

	protected ODataIcon(final int[] pVersion, final String[] pWarnings)
	{
		super(pVersion, pWarnings);
	}

	// ------------------------------------------------------------------
	// Implementation of IODataIcon
	// ------------------------------------------------------------------
	@Override
	public int getHeight()
	{
		int returnValue = 0;
		final String height = getAttribute("height");

		// parseInt throws on null and on non-numeric text, so a missing or malformed height falls
		// back to 0 instead of failing.
		try
		{
			returnValue = Integer.parseInt(height);
		}
		catch (final Exception e)
		{
			returnValue = 0;
		}

		return returnValue;
	}

	@Override
	public String getUrl()
	{
		String returnValue = null;
		final String value = this.getValue();

		// The element's text is combined with baseUrl by resolveUrl.
		returnValue = ParserDocument.resolveUrl(this.baseUrl, value);

		return returnValue;
	}

	@Override
	public int getWidth()
	{
		int returnValue = 0;
		final String width = getAttribute("width");

		// Same fallback as getHeight: 0 for a missing or non-numeric width.
		try
		{
			returnValue = Integer.parseInt(width);
		}
		catch (final Exception e)
		{
			returnValue = 0;
		}

		return returnValue;
	}

	@Override
	public void read(final BufferedReader reader) throws PersistenceException
	{
		super.read(reader);
		final BufferedReader br = new BoundedBufferedReader(reader);
		try
		{
			this.baseUrl = br.readLine();
		}
		catch (final IOException ioe)
		{
			throw new PersistenceException(ioe);
		}
	}

	protected void setBaseUrl(final String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	@Override
	public void write(final BufferedWriter writer) throws PersistenceException
	{
		super.write(writer);

		try
		{
			writer.write(this.baseUrl);
			writer.newLine();
		}
		catch (final IOException ioe)
		{
			throw new PersistenceException(ioe);
		}
	}

}
