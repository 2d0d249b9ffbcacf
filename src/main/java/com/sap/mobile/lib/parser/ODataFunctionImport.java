/*
 * Wraps a FunctionImport element of service metadata and derives call details from it: HTTP
 * method, entity set, parameters split by direction, a return-type category and a request URL.
 * getExecutionUrl resolves the function name against baseUrl, which comes from setBaseUrl or read,
 * and appends the encoded parameter map as a query string. read and write extend the inherited
 * persistence by one extra line holding baseUrl, so their order must stay matched.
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

public class ODataFunctionImport extends ParserDocument implements IODataFunctionImport
{

  private static final long serialVersionUID = -1620887895768635265L;
  /**
   * Base the function name is resolved against; persisted as the line after the inherited data.
   */
  protected String baseUrl;

  public ODataFunctionImport()
  {
    super("FunctionImport");
  }

  public ODataFunctionImport(final ParserDocument pDocument)
  {
    super(pDocument);
  }

  protected ODataFunctionImport(final int[] pVersion, final String[] pWarnings)
  {
    super(pVersion, pWarnings);
  }

  @Override
  public String getActionFor()
  {
    return getAttribute(super.prefixMapping.get("http://www.sap.com/Protocols/SAPData") + ":action-for");
  }

  @Override
  public String getCollectionId()
  {
    // The collection id is the same EntitySet attribute that getEntitySet returns.
    return getAttribute("EntitySet");
  }

  @Override
  public String getEntitySet()
  {
    return getAttribute("EntitySet");
  }

  @Override
  public String getExecutionUrl(final Map<String, String> parameter)
  {
    String returnValue = null;
    final StringBuffer urlParameterString = new StringBuffer();

    // Entries with a null key are skipped and a null value becomes an empty string, so {a=1,
    // b=null} builds &a=1&b= before the first separator is adjusted below.
    for (final Map.Entry<String, String> param : parameter.entrySet())
    {
      final String key = param.getKey();

      if (key != null)
      {
        String value = param.getValue();

        if (value == null)
        {
          value = "";
        }

        urlParameterString.append('&');
        urlParameterString.append(URLEncoder.encode(key));
        urlParameterString.append('=');
        urlParameterString.append(URLEncoder.encode(value));
      }
    }

    returnValue = ParserDocument.resolveUrl(this.baseUrl, this.getName());

    // Without an existing query the leading & becomes ?, e.g. Fn plus a=1 gives Fn?a=1, while
    // Fn?x=0 gives Fn?x=0&a=1; an empty map leaves the URL as resolved.
    if (!returnValue.contains("?") && (urlParameterString.length() > 0))
    {
      urlParameterString.setCharAt(0, '?');
    }

    returnValue += urlParameterString.toString();

    return returnValue;
  }

  @Override
  public String getHTTPMethod()
  {
    return getAttribute(super.prefixMapping.get("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata") + ":HttpMethod");
  }

  @Override
  public List<String> getInputParameterNames()
  {
    final List<IParserDocument> parameters = getDocuments("Parameter");
    final List<String> returnValue = new ArrayList<String>();

    for (final IParserDocument parameter : parameters)
    {
      final IODataParameter iodataParameter = new ODataParameter((ParserDocument) parameter);
      final String mode = iodataParameter.getMode();
      final String name = iodataParameter.getName();

      // Any mode other than exactly Out counts as input, so InOut and a missing mode are both
      // included.
      if (!"Out".equals(mode))
      {
        returnValue.add(name);
      }
    }

    return returnValue;
  }

  @Override
  public String getName()
  {
    return getAttribute("Name");
  }

  @Override
  public List<String> getOutputParameterNames()
  {
    final List<IParserDocument> parameters = getDocuments("Parameter");
    final List<String> returnValue = new ArrayList<String>();

    for (final IParserDocument parameter : parameters)
    {
      final IODataParameter iodataParameter = new ODataParameter((ParserDocument) parameter);
      final String mode = iodataParameter.getMode();
      final String name = iodataParameter.getName();

      // Only In is excluded here, so InOut parameters appear in both the input and output lists.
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
    final List<IParserDocument> parameters = getDocuments("Parameter");
    final List<IODataParameter> returnValue = new ArrayList<IODataParameter>();

    for (final IParserDocument parameter : parameters)
    {
      returnValue.add(new ODataParameter((ParserDocument) parameter));
    }

    return returnValue;
  }

  @Override
  public String getReturnType()
  {
    return getAttribute("ReturnType");
  }

  @Override
  public IODataFunctionImport.RETURNTYPE_ENUM getReturnTypeEnum()
  {
    IODataFunctionImport.RETURNTYPE_ENUM returnValue = null;

    // With an EntitySet the function returns entities: a ReturnType starting with Collection(
    // (case-sensitive here) gives a feed, anything else a single entry.
    if (this.getEntitySet() != null)
    {
      if (this.getReturnType().startsWith("Collection("))
      {
        returnValue = RETURNTYPE_ENUM.RETURNTYPE_FEED;
      }
      else
      {
        returnValue = RETURNTYPE_ENUM.RETURNTYPE_ENTRY;
      }
    }
    else if (this.getReturnType() != null)
    {
      String returnType = this.getReturnType();
      boolean isCollection = false;

      // Upper-casing makes the later checks case-insensitive; Collection(Edm.Int32) leaves
      // EDM.INT32 with isCollection set.
      returnType = returnType.toUpperCase();

      if (returnType.startsWith("COLLECTION("))
      {
        isCollection = true;
        returnType = returnType.substring(returnType.indexOf("(") + 1, returnType.indexOf(")"));
      }

      // Names prefixed EDM. are simple; otherwise the name is tried as an EDMSIMPLETYPES constant,
      // and any exception classifies it as complex, so Collection(NS.Address) gives
      // RETURNTYPE_COMPLEX_COLLECTION.
      if (returnType.startsWith("EDM."))
      {
        if (isCollection)
        {
          returnValue = RETURNTYPE_ENUM.RETURNTYPE_SIMPLE_COLLECTION;
        }
        else
        {
          returnValue = RETURNTYPE_ENUM.RETURNTYPE_SIMPLE;
        }
      }
      else
      {
        try
        {
          EDMSIMPLETYPES.valueOf(returnType);
          if (isCollection)
          {
            returnValue = RETURNTYPE_ENUM.RETURNTYPE_SIMPLE_COLLECTION;
          }
          else
          {
            returnValue = RETURNTYPE_ENUM.RETURNTYPE_SIMPLE;
          }
        }
        catch (final Exception e)
        {
          if (isCollection)
          {
            returnValue = RETURNTYPE_ENUM.RETURNTYPE_COMPLEX_COLLECTION;
          }
          else
          {
            returnValue = RETURNTYPE_ENUM.RETURNTYPE_COMPLEX;
          }
        }
      }

    }

    // Null when there is neither an EntitySet nor a ReturnType.
    return returnValue;
  }

  @Override
  public void read(final BufferedReader reader) throws PersistenceException
  {
    // Inherited data is read first and baseUrl is the next line, mirroring write; an IOException
    // is rethrown as PersistenceException.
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

  public void setBaseUrl(final String baseUrl)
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
