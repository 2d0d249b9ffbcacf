/*
 * Wraps an Atom link element and works out where it points and what it carries: its href resolved
 * against baseUrl, any inline feed or entries, and parameters declared in a ParameterSet child.
 * The schema and target collection id are set by the owner, and getInlineEntries hands both to
 * every entry it wraps. getUrlWithParameters appends only declared input parameters that the
 * caller supplies values for. read and write add baseUrl as one extra line after the inherited
 * persisted data.
 */
package com.sap.mobile.lib.parser;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ODataLink extends ParserDocument implements IODataLink
{

  private static final long serialVersionUID = -6630272059964503635L;

  // ------------------------------------------------------------------
  // Data members
  // ------------------------------------------------------------------
  protected String baseUrl;
  protected IODataSchema schema;
  protected String targetCollectionId;

  // ------------------------------------------------------------------
  // Constructor/s
  // ------------------------------------------------------------------

  public ODataLink()
  {
    // The element name uses whatever prefix the shared mapping holds for the Atom namespace, e.g.
    // atom:link when atom is mapped.
    super(prefixMapping.get("http://www.w3.org/2005/Atom") + ":link");
  }

  public ODataLink(final ParserDocument pDocument)
  {
    super(pDocument);
  }

  protected ODataLink(final int[] pVersion, final String[] pWarnings)
  {
    super(pVersion, pWarnings);
  }

  // ------------------------------------------------------------------
  // Implementation of IODataLink
  // ------------------------------------------------------------------

  @Override
  public String getHref()
  {
    return getAttribute("href");
  }

  @Override
  public List<IODataEntry> getInlineEntries()
  {
    // Prefixes are looked up in this document so the paths match however it named the metadata and
    // Atom namespaces.
    final String metadataPrefix = getPrefix("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
    final String atomPrefix = getPrefix("http://www.w3.org/2005/Atom");
    final String path = metadataPrefix + ':' + "inline";
    final IParserDocument inlineDoc = getDocument(path);
    final List<IODataEntry> returnValue = new ArrayList<IODataEntry>();

    if (inlineDoc != null)
    {
      final IParserDocument inlineFeed = inlineDoc.getDocument(atomPrefix + ':'
          + "feed");
      List<IParserDocument> entries = null;

      // The inline element may hold either a feed wrapping entries or entries directly; both give
      // the same flat list, and a link with no inline element gives an empty list, not null.
      if (inlineFeed == null)
      {
        entries = inlineDoc.getDocuments(atomPrefix + ':' + "entry");
      }
      else
      {
        entries = inlineFeed.getDocuments(atomPrefix + ':' + "entry");
      }

      for (final IParserDocument entry : entries)
      {
        final ODataEntry entryCasted = new ODataEntry((ParserDocument) entry);

        // Every inline entry gets this link's schema and target collection id, so setSchema and
        // setTargetCollectionId must run before this call for the entries to have them.
        entryCasted.setSchema(this.schema);
        entryCasted.setCollectionId(this.targetCollectionId);

        returnValue.add(entryCasted);
      }
    }

    return returnValue;
  }

  @Override
  public List<String> getInputParameterNames()
  {
    // Parameters come from the ParameterSet child, not from direct children; any mode other than
    // Out counts as input.
    final List<IParserDocument> parameters = getDocuments("ParameterSet", "Parameter");
    final List<String> returnValue = new ArrayList<String>();

    for (final IParserDocument parameter : parameters)
    {
      final IODataParameter iodataParameter = new ODataParameter((ParserDocument) parameter);
      final String mode = iodataParameter.getMode();
      final String name = iodataParameter.getName();

      if (!"Out".equals(mode))
      {
        returnValue.add(name);
      }
    }

    return returnValue;
  }

  @Override
  public List<String> getOutputParameterNames()
  {
    final List<IParserDocument> parameters = getDocuments("ParameterSet", "Parameter");
    final List<String> returnValue = new ArrayList<String>();

    for (final IParserDocument parameter : parameters)
    {
      final IODataParameter iodataParameter = new ODataParameter((ParserDocument) parameter);
      final String mode = iodataParameter.getMode();
      final String name = iodataParameter.getName();

      // Only In is excluded, so InOut parameters appear in both lists.
      if (!"In".equals(mode))
      {
        returnValue.add(name);
      }
    }

    return returnValue;
  }

  @Override
  public List<IODataParameter> getParameters()
  {
    final List<IParserDocument> parameters = getDocuments("ParameterSet", "Parameter");
    final List<IODataParameter> returnValue = new ArrayList<IODataParameter>();

    for (final IParserDocument parameter : parameters)
    {
      returnValue.add(new ODataParameter((ParserDocument) parameter));
    }

    return returnValue;
  }

  @Override
  public String getRel()
  {
    return getAttribute("rel");
  }

  @Override
  public IODataSchema getSchema()
  {
    return this.schema;
  }

  @Override
  public String getSemantics()
  {
    return getAttribute(super.prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":semantics");
  }

  @Override
  public String getTargetCollectionId()
  {
    return this.targetCollectionId;
  }

  @Override
  public String getTitle()
  {
    return getAttribute("title");
  }

  @Override
  public String getUrl()
  {
    String returnValue = null;
    final String href = this.getHref();

    returnValue = ParserDocument.resolveUrl(this.baseUrl, href);

    return returnValue;
  }

  @Override
  public String getUrlWithParameters(final Map<String, String> parameter)
  {
    String returnValue = this.getUrl();

    // A link with no URL returns null before the map is checked, so a null map only throws when
    // there is a URL.
    if (returnValue == null)
    {
      returnValue = null;
    }
    else
    {
      if (parameter == null)
      {
        throw new IllegalArgumentException("Argument 'parameter' must not be null");
      }
      else
      {
        // Only declared input names are looked up, so extra map keys are ignored, and declared
        // names missing from the map or mapped to null are left out.
        final List<String> parameterNames = this.getInputParameterNames();
        // The first separator is ? unless the URL already holds a query, in which case every
        // parameter is joined with &.
        int paramFlag = (returnValue.indexOf('?') > -1 ? '&' : '?');

        for (final String key : parameterNames)
        {
          final String value = parameter.get(key);

          if (value != null)
          {
            // Each parameter is appended as "name=" plus the encoded value, e.g. "u" with a=1 and
            // b=2 gives "u?a=1&b=2".
            returnValue += (char) paramFlag + key + '=' + URLEncoder.encode(value);
            paramFlag = (paramFlag == '?' ? '&' : paramFlag);
          }
        }
      }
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
  public void setSchema(final IODataSchema schema)
  {
    this.schema = schema;
  }

  @Override
  public void setTargetCollectionId(final String collectionId)
  {
    this.targetCollectionId = collectionId;
  }

  @Override
  public void write(final BufferedWriter writer) throws PersistenceException
  {
    super.write(writer);

    try
    {
      // A null baseUrl is written as an empty line, keeping the one-line layout read expects; read
      // then restores an empty string rather than null.
      writer.write(this.baseUrl != null ? this.baseUrl : "");
      writer.newLine();
    }
    catch (final IOException ioe)
    {
      throw new PersistenceException(ioe);
    }
  }

}
