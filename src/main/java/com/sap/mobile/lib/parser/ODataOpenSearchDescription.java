/*
 * Wraps an OpenSearch description document, giving its short name and description text and its Url
 * children as ODataURL objects. baseUrl, set through setBaseUrl or restored by read, is handed to
 * each ODataURL created. Persistence writes baseUrl as one line after the inherited data, an empty
 * line when it is null.
 */
package com.sap.mobile.lib.parser;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents OpenSearch description
 */
public class ODataOpenSearchDescription extends ParserDocument implements IODataOpenSearchDescription
{

  private static final long serialVersionUID = 1L;

  // ------------------------------------------------------------------
  // Members
  // ------------------------------------------------------------------
  protected String baseUrl;

  public ODataOpenSearchDescription()
  {
    super("OpenSearchDescription");
  }

  public ODataOpenSearchDescription(final ParserDocument pDocument)
  {
    super(pDocument);
  }

  protected ODataOpenSearchDescription(final int[] pVersion, final String[] pWarnings)
  {
    super(pVersion, pWarnings);
  }

  // ------------------------------------------------------------------
  // Implementation of IODataOpenSearchDescription
  // ------------------------------------------------------------------

  @Override
  public String getDescription()
  {
    return getValue("Description");
  }

  @Override
  public String getShortName()
  {
    return getValue("ShortName");
  }

  @Override
  public List<IODataURL> getUrls()
  {
    // Wrappers are created on each call, so a later setBaseUrl affects URLs obtained afterwards
    // but not ones already returned.
    final List<IParserDocument> urls = getDocuments("Url");
    final List<IODataURL> returnValue = new ArrayList<IODataURL>();

    for (final IParserDocument url : urls)
    {
      final ODataURL odataurl = new ODataURL((ParserDocument) url);

      odataurl.setBaseUrl(this.baseUrl);
      returnValue.add(odataurl);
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
      // Reads back the line write appends; a null baseUrl comes back as an empty string because
      // write stores it as an empty line.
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
      writer.write(this.baseUrl != null ? this.baseUrl : "");
      writer.newLine();
    }
    catch (final IOException ioe)
    {
      throw new PersistenceException(ioe);
    }
  }
}
