/*
 * Represents an OData error, giving its code, message and message language either from the parsed
 * XML children or, when the document is flagged as JSON, from fields filled through the protected
 * setters. Each getter picks its source by the inherited isJson flag, so a JSON error returns null
 * for any value whose setter has not yet run.
 */
package com.sap.mobile.lib.parser;

import unnamed.JsonObject;

public class ODataError extends ParserDocument implements IODataError
{

  private static final long serialVersionUID = -8723858353107411388L;

  private String message = null;
  private String code = null;
  private String lang = null;

  public ODataError()
  {
    super("error");
  }

  public ODataError(final JsonObject jsonObj)
  {
    super("error", true);
    this.setElementName("error");
  }

  public ODataError(final ParserDocument pDocument)
  {
    super(pDocument);
  }

  protected ODataError(final int[] pVersion, final String[] pWarnings)
  {
    super(pVersion, pWarnings);
  }

  @Override
  public String getErrorCode()
  {
    if (!this.isJson)
    {
      return getValue("code");
    }
    else
      return this.code;
  }

  @Override
  public String getLang()
  {
    if (!this.isJson)
    {
      // In XML the language is the xml:lang attribute on the message child, not a separate
      // element.
      return this.getAttribute("message", "xml:lang");
    }
    else
      return this.lang;
  }

  @Override
  public String getMessage()
  {
    if (!this.isJson)
    {
      return getValue("message");
    }
    else
      return this.message;
  }

  protected void setCode(final String code)
  {
    this.code = code;
  }

  protected void setLang(final String lang)
  {
    this.lang = lang;
  }

  protected void setMessage(final String message)
  {
    this.message = message;
  }

}
