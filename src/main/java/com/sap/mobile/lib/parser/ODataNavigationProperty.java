/*
 * Exposes the name, relationship and both role attributes of a NavigationProperty element by
 * reading them straight from the wrapped document.
 */
package com.sap.mobile.lib.parser;

public class ODataNavigationProperty extends ParserDocument implements IODataNavigationProperty
{

  public ODataNavigationProperty()
  {
    super("NavigationProperty");
  }

  /**
   * Used by ODataEntityType to wrap the children it finds.
   */
  public ODataNavigationProperty(final ParserDocument pDocument)
  {
    super(pDocument);
  }

  protected ODataNavigationProperty(final int[] pVersion, final String[] pWarnings)
  {
    super(pVersion, pWarnings);
  }

  @Override
  public String getFromRole()
  {
    return getAttribute("FromRole");
  }

  @Override
  public String getName()
  {
    return getAttribute("Name");
  }

  @Override
  public String getRelationship()
  {
    return getAttribute("Relationship");
  }

  @Override
  public String getToRole()
  {
    return getAttribute("ToRole");
  }
}
