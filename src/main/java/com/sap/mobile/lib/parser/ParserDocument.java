package com.sap.mobile.lib.parser;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This class represents a hierarchical data object and provides the interface
 * query methods. Its implementation stores the document contents as an array of
 * element identifiers (routes) and an array of values (strings).
 * 
 */

public class ParserDocument implements IParserDocument, Externalizable
{
  /**
   * The serial version UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Default name of the root node.
   */
  private static final String       ROOT_NAME          = "ROOT";

  /**
   * A route entry is the nameMap index of an element's name. This is a wildcard pattern: isMatched
   * accepts any name for it, and the search loops store 0 for it so that any opening identifier
   * matches.
   */
  static final transient String     ANY_STRING         = "\\";
  /**
   * Route entry that marks an attribute string slot. It equals the index of ATTRIBUTE_STRING in
   * nameMap, so no element name can ever receive this identifier.
   */
  static final transient int        ATTRIBUTE_ID       = 2;
  
  /**
   * Route pattern that selects an attribute string. It sits at nameMap index 2, which makes its
   * identifier equal to ATTRIBUTE_ID.
   */
  static final transient String     ATTRIBUTE_STRING   = "\"";
  
  /**
   * String used to resolve relative urls to absolute
   */
  protected static final String     URL_PROTOCOL_PREFIX = "://";
  
  /** 
   * Maps URIs to prefixes. 
   */
  static Map<String, String>        prefixMapping   = new HashMap<String, String>();

  /**
   * Route entry that marks a text value slot. It equals the index of VALUE_STRING in nameMap, so
   * no element name can ever receive this identifier.
   */
  static final transient int        VALUE_ID        = 1;

  /**
   * Route pattern that selects a text value. It sits at nameMap index 1, which makes its
   * identifier equal to VALUE_ID.
   */
  static final transient String     VALUE_STRING    = "'";
  
  /**
   * List that maps ids to strings.
   */
  static List<String>               nameMap;

  /**
   * Fills the shared tables once per class load. Indexes 0 to 2 of nameMap are reserved, so real
   * names always get identifiers of 3 or more.
   */
  static
  {
    // Namespace URI to prefix pairs. toXMLString writes every pair as an xmlns declaration on the
    // root element.
    prefixMapping.put("http://www.w3.org/2007/app",
        "app");
    prefixMapping.put("http://www.w3.org/2005/Atom",
        "atom");
    prefixMapping.put("http://schemas.microsoft.com/ado/2007/08/dataservices",
        "d");
    prefixMapping.put("http://schemas.microsoft.com/ado/2007/06/edmx",
        "edmx");
    prefixMapping
        .put(
            "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata",
            "m");
    prefixMapping.put("http://www.sap.com/Protocols/SAPData",
        "sap");
    prefixMapping.put(
        "http://www.sap.com/Protocols/SAPData/GenericPlayer",
        "gp");

    // The order here fixes identifiers 0, 1 and 2. readNameMap and writeNameMap rely on the same
    // three leading entries.
    nameMap = new ArrayList<String>();
    // Index 0 holds no name, so identifier 0 can mean "unknown" or "any" in searches and "not
    // found" in getNameId.
    nameMap.add(null);
    nameMap.add(VALUE_STRING);
    nameMap.add(ATTRIBUTE_STRING);
    
  }

  /**
   * Flag, which indicates that the parser has detected a JSON stream
   */
  boolean isJson = false;
  
  /**
   * Flag for composite entity document
   */ 
  boolean isComplexEntity = false;
  
  /**
   * Map holding additional information about the document
   */
  protected Map<String, String> extensions;

  /**
   * Array for route sequence.
   */
  protected int[]                   routes;

  /**
   * Array for values of fields; follows the route.
   */
  protected String[]                strings;

  /**
   * Default constructor.
   */
  ParserDocument()
  {
    // Builds a document that holds only the root element: {rootId, -rootId} and no strings.
    this(ROOT_NAME);
  }

  /**
   * Constructor.
   * 
   * @param document
   *          The source document.
   */
  public ParserDocument(ParserDocument document)
  {
    // Rejects null up front, so a null argument fails here rather than on the field access below.
    if (document == null)
    {
      throw new IllegalArgumentException(
          "Argument 'document' must not be null.");
    }

    // The arrays are cloned, so later edits to either document do not show in the other.
    this.routes = document.routes.clone();
    this.strings = document.strings.clone();
  }

  /**
   * Constructor.
   * 
   * @param rootName
   *          The name of the root element.
   */
  public ParserDocument(String rootName)
  {
    if (rootName == null)
    {
      throw new IllegalArgumentException(
          "Argument 'name' must not be null.");
    }

    // The name is added to the shared nameMap if it is missing. Every document built this way
    // therefore gets a valid positive identifier for its root.
    int rootId = getNameId(rootName, false, true);
    // An element is stored as its positive identifier on opening and the negated identifier on
    // closing. A bare root becomes {id, -id}.
    routes = new int[] { rootId, rootId * -1 };
    strings = new String[0];
  }

  /**
   * Constructor.
   * 
   * @param rootName
   *          The name of the root element.
   * @param isJson
   *          Flag if the document represents json data.
   */
  protected ParserDocument(String rootName, boolean isJson)
  {
    // isJson is set before the null check, but the exception leaves no object behind, so the order
    // has no visible effect.
    this.isJson = isJson;
    if (rootName == null)
    {
      throw new IllegalArgumentException(
          "Argument 'name' must not be null.");
    }

    // The root is built the same way as in ParserDocument(String); only the isJson flag differs.
    int rootId = getNameId(rootName, false, true);
    routes = new int[] { rootId, rootId * -1 };
    strings = new String[0];
  }  

  /**
   * Constructor.
   * 
   * @param isComplexEntity
   *          Flag if the document represents a complex entity document of an Atom/XML response
   */
  ParserDocument(boolean isComplexEntity)
  {
    // The root is built first, and the complex-entity flag is set afterwards.
    this(ROOT_NAME);
    this.isComplexEntity = isComplexEntity;
  }

  /**
   * Constructor. Used by the clone method and edit methods.
   * 
   * @param route
   *          The routes of the source document.
   * @param strings
   *          The strings of the source document.
   */
  protected ParserDocument(int[] route, String[] strings)
  {
    // Neither array is cloned here. The document takes ownership of both, so callers must pass
    // copies they no longer use.
    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'routes' must not be null.");
    }

    if (strings == null)
    {
      throw new IllegalArgumentException(
          "Argument 'values' must not be null.");
    }

    this.routes = route;

    // The entities are decoded in place, in the caller's array, before it becomes this document's
    // strings.
    int j = 0;
    for (String value : strings)
    {
      strings[j] = getXMLDecodedString(value);
      j++;
    }
    this.strings = strings;
  }
  
  /**
   * gets the name for the given function element
   * 
   * @return
   * the name of the function
   */
  private String getFunctionName()
  {
    // routes[1] is the first entry after the root's opening, normally the identifier of the first
    // child element. That name is used as the second step of function-import routes.
    return nameMap.get(routes[1]);
  }

  /**
   * Returns the identifier for the given name. If the name is missing, it gets
   * added when the flag for adding new names is set. If addNew is <code>true</code>
   * then an identifier is assigned, otherwise <code>0</code> is returned.
   * 
   * @param name
   *          The name to get the identifier for.
   * @param matchAllPrefix
   *          Flag for matching a name without prefix against the prefixed names.
   * @param addNew
   *          Flag for adding a new name when missing.
   * @return The identifier for the given name.
   */
  static int getNameId(String name, 
                       boolean matchAllPrefix, 
                       boolean addNew)
  { 
    // The search runs from the newest entry down to index 0. An exact match returns the first hit
    // found from the end of nameMap.
    int i = nameMap.size() - 1;

    int result;

    for (; i >= 0; i--)
    {
      // Return the identifier of the found name.
      if (name.equals(nameMap.get(i)))
      {
        return i;
      }
    }

    // Only a name without a prefix can match the local part of a prefixed entry. For example,
    // "title" can match "atom:title".
    if(matchAllPrefix && name.indexOf(':') < 0)
    {
      // check if we have anything with the same name after the prefix.
      int result_prefix = -1;
      // The search stops before index 0, so the null entry is never dereferenced. The entries at 1
      // and 2 contain no colon and are skipped.
      for(i = nameMap.size() - 1; i > 0; i--)
      {
        String tmp = nameMap.get(i);
        int j = tmp.indexOf(':');
        // Entries that end in ':' have an empty local part and are ignored.
        if((j >= 0) && (tmp.length() != j + 1))
        {
          if(name.equals(tmp.substring(j + 1)))
          {
            if(result_prefix > -1)
            {
              throw new IllegalArgumentException(name + " is + ambigous; it can be matched with several prefixes.");
            }
            result_prefix = i;
          }
          // Return the identifier of the found name.
          if(result_prefix > -1)
          {
            return result_prefix;
          }
        }
      }
    }

    // A missing name yields 0 unless addNew is set. 0 is the null slot and never a real name.
    if (!addNew)
    {
      result = 0;
    }
    // Add the new name to the name list and return its new identifier.
    else
    {
      // This changes the static map shared by every document. The new identifier is the last
      // index.
      nameMap.add(name);
      result = nameMap.size() - 1;
    }

    return result;
  }

  /**
   * Accessor for nameMap .
   * 
   * @return Returns the nameMap.
   */
  public static List<String> getNameMap()
  {
    // This returns the live shared list, not a copy.
    return nameMap;
  }

  /**
   * Returns an existing prefix from an URI. If no such one exists
   * null is returned.
   * 
   * @param uri
   *          The namespace URI.
   * @return The prefix or null.
   */
  public static String getPrefix(String uri)
  {
    // A URI with no mapping returns null.
    return prefixMapping.get(uri);
  }

  /**
   * Accessor for prefixMapping field.
   * 
   * @return Returns the prefixMapping.
   */
  public static Map<String, String> getPrefixMapping()
  {
    // This returns the live shared map, not a copy.
    return prefixMapping;
  }

  /**
   * Replaces the entities in the given string with their respective characters
   * 
   * @param str
   *          a string to be decoded
   * 
   * @return returns the decoded string
   */
  private String getXMLDecodedString(String str)
  {
    // "&amp;" is decoded last. Input such as "&amp;lt;" therefore ends up as "&lt;", not "<".
    // replaceAll takes a regular expression. These entity patterns contain no regex
    // metacharacters, so they match literally.
    if (str.contains("&quot;"))
    {
      str = str.replaceAll("&quot;", "\"");
    }

    if (str.contains("&lt;"))
    {
      str = str.replaceAll("&lt;", "<");
    }

    if (str.contains("&gt;"))
    {
      str = str.replaceAll("&gt;", ">");
    }

    if (str.contains("&apos;"))
    {
      str = str.replaceAll("&apos;", "'");
    }

    if (str.contains("&amp;"))
    {
      str = str.replaceAll("&amp;", "&");
    }

    return str;
  }

  /**
   * Replaces the special characters in the given string with their respective entities
   * 
   * @param str
   *          a string to be encoded
   * 
   * @return returns the encoded string
   */
  private String getXMLEncodedString(String str)
  {
    // '&' must be encoded first. Otherwise the '&' of entities produced below would be encoded a
    // second time.
    if (str.contains("&"))
    {
      str = str.replaceAll("&", "&amp;");
    }

    if (str.contains("\""))
    {
      str = str.replaceAll("\"", "&quot;");
    }

    if (str.contains("<"))
    {
      str = str.replaceAll("<", "&lt;");
    }

    if (str.contains(">"))
    {
      str = str.replaceAll(">", "&gt;");
    }

    if (str.contains("'"))
    {
      str = str.replaceAll("'", "&apos;");
    }

    // This returns the input unchanged when it holds none of the five characters.
    return str;
  }

  /**
   * Reads the namespace prefix mapping from the given buffer
   * 
   * @param reader The reader to read from
   * @throws IOException Thrown when reading failed
   */
  public static void readNameMap(BufferedReader reader) throws IOException
  {
    // All reads go through the bounding reader wrapped around the given reader.
    BufferedReader bufferedReader = new BoundedBufferedReader(reader);

    // This replaces the static tables for all documents. Identifiers in documents already in
    // memory keep pointing at whatever names occupy those indexes in the new list.
    prefixMapping = new HashMap<String, String>();

    // The prefix count is read as a single character code, matching the write(int) in
    // writeNameMap, not as a text line.
    int count = bufferedReader.read();

    for (int i = 0; i < count; i++)
    {
      prefixMapping.put(bufferedReader.readLine(), bufferedReader
          .readLine());
    }

    // The three reserved entries are restored first. The names that follow then get the same
    // identifiers from 3 upwards that writeNameMap wrote out.
    nameMap = new ArrayList<String>();
    nameMap.add(null);
    nameMap.add(VALUE_STRING);
    nameMap.add(ATTRIBUTE_STRING);

    // Every remaining line up to the end of input becomes a name. Its position is its identifier.
    String line = bufferedReader.readLine();
    while (line != null)
    {
      nameMap.add(line);
      // Prepare data for the next run.
      line = bufferedReader.readLine();
    }
  }
  
  /**
   * Resolves relative base url with url in case the url is relative
   * 
   * @param base The base url, has precedence over 'url' parameter
   * @param url  The url to resolve
   * @return Returns the absolute or base / url in case the base is relative
   */
  public static String resolveUrl(String base, String url)
  {
    // The url is returned unchanged when the base is null or blank, or when the url already
    // contains "://".
    if ((base != null) && (base.trim().length() != 0)
        && !url.contains(URL_PROTOCOL_PREFIX))
    {
      String baseUrl = base;
      // A trailing slash is ensured, so that "svc" plus "x" gives "svc/x".
      if (!baseUrl.endsWith("/"))
      {
        baseUrl += "/";
      }
      if (!url.startsWith("/"))
      {
        url = baseUrl + url;
      }
      else
      {
        // root relative service key
        int hostPos = baseUrl.indexOf(URL_PROTOCOL_PREFIX);
        // rootPos is the first '/' after the host part, or the first '/' at all when the base has
        // no "://".
        int rootPos = baseUrl.indexOf('/', hostPos > -1 ? hostPos
            + URL_PROTOCOL_PREFIX.length() : 0);

        // The base has no path beyond the host, so only its trailing slash is dropped.
        if (rootPos == baseUrl.length() - 1)
        {
          url = baseUrl.substring(0, rootPos) + url;
        }
        else
        {
          // The base is cut back to just before the host's slash, and the url is appended to that.
          url = baseUrl.substring(0, rootPos) + url;
        }
      }
    }
    return url;
  }

  /**
   * Setter for nameMap.
   * 
   * @param nameMap
   *          The nameMap to set.
   */
  public static void setNameMap(List<String> nameMap)
  {
    // This replaces the shared list used to resolve the identifiers of every document.
    ParserDocument.nameMap = nameMap;
  }

  /**
   * Sets the namespace prefix mapping from the given {@link Map}
   * 
   * @param prefixMapping
   *          The internal namespace mapping
   */
  public static void setPrefixMapping(Map<String, String> prefixMapping)
  {
    // This replaces the shared map used by getPrefix and toXMLString for every document.
    ParserDocument.prefixMapping = prefixMapping;
  }

  /**
   * Writes the namespace prefix mapping to the given buffer
   * 
   * @param writer
   *          The writer to write data to
   * @throws IOException
   *           Thrown when writing failed
   */
  public static void writeNameMap(BufferedWriter writer) throws IOException
  { 
    int i;

    // write(int) emits a single character, so the count must fit in one char for readNameMap to
    // read it back.
    writer.write(prefixMapping.size());
    for (Entry<String, String> prefixMappingEntry : prefixMapping.entrySet())
    {
      writer.write(prefixMappingEntry.getKey());
      writer.write('\n');
      writer.write(prefixMappingEntry.getValue());
      writer.write('\n');
    }

    // Only names from index 3 onwards are written. readNameMap recreates the reserved entries
    // itself, which keeps identifiers aligned.
    for (i = 3; i < nameMap.size(); i++)
    {
      writer.write((String) nameMap.get(i));
      writer.write('\n');
    }
  }
  
  /**
   * Copies of both arrays go to the constructor, which decodes the copied strings. This document's
   * own arrays stay as they are.
   */
  public ParserDocument clone()
  {
    return new ParserDocument(this.routes.clone(),
        this.strings.clone());
  }

  
  /**
   * Returns the first attribute string under the given route below this element, decoded. It
   * returns null when nothing matches.
   */
  public String getAttribute(String... aroute)
  {
    String result = null;

    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 1;

    int len = aroute.length;

    // The pattern is built as [this element, route..., ATTRIBUTE_STRING]. For example, ("a")
    // becomes {root, "a", "\""}.
    String[] routeArray = new String[len + 2];
    System.arraycopy(aroute, 0, routeArray, i, len);
    routeArray[0] = this.getElementName();
    routeArray[len + 1] = ATTRIBUTE_STRING;
    // A limit of 1 ends the scan at the first match.
    List<Integer> positionList = getStringPositions(routeArray, 
                                                    1, 
                                                    false, 
                                                    false);
    if (!positionList.isEmpty())
    {
      int position = positionList.get(0);
      result = getXMLDecodedString(strings[position]);      
    }

    return result;
  }

  
  /**
   * Returns all matching attribute strings, decoded. An empty route returns the attributes of the
   * child elements instead.
   */
  public List<String> getAttributes(String... aroute)
  {
    List<String> result;

    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 1;

    int len = aroute.length;

    // An empty route is handed to getChildAttributes, whose results are not decoded.
    if (len == 0)
    {
      result = getChildAttributes();
    }
    else
    {
      String[] routeArray = new String[len + 2];
      System.arraycopy(aroute, 0, routeArray, i, len);
      routeArray[0] = this.getElementName();
      // The pre-increment makes len equal to the last index of the array. The attribute marker
      // therefore lands in the final slot, as in getAttribute.
      routeArray[++len] = ATTRIBUTE_STRING;
      List<Integer> positionList = getStringPositions(
          routeArray,
          -1,
          false,
          false);
      result = new ArrayList<String>();
      for (int j : positionList)
      {
        result.add(getXMLDecodedString(strings[j]));
      }
    }

    return result;
  }

  /**
   * Returns the offset, relative to the start position, behind the start of the
   * element and its attributes. Each attribute accounts for three route entries.
   * The scan stops at the first value or at the second child element start.
   * 
   * @param routes 
   *          The routes to search.
   * @param posStart
   *          The starting position.
   * @param posEnd
   *          the ending position.
   * @return
   *          the offset behind the attributes.
   */
  protected int getAttributesEndPosition(int routes[], int posStart, int posEnd)
  {
    // result starts at 1 for the element's own opening entry.
    int result = 1, counter=0;
    // A child element start has been passed and not yet closed.
    boolean elementOpen = false;
    
    // Attributes are stored as three entries each: name id, ATTRIBUTE_ID, -name id.
    for (int i = posStart + 1; i < posEnd; i++)
    {
      counter = routes[i];
      
      // An attribute adds 3 and jumps over its marker and closing entry. For example, two
      // attributes give 1 + 3 + 3 = 7.
      if (ATTRIBUTE_ID == counter)
      {
        result += 3;
        i += 2;
      }
      else if (VALUE_ID == counter)
      {
        break;
      }
      else if (counter > 0)
      {
        // A second opening seen while a child is still open ends the scan.
        if (elementOpen)
        {
          break;
        }  
        elementOpen = true;
      }
      // Any closing entry clears the open state, whether or not it closes the child seen last.
      if (counter < 0)
      {
        elementOpen = false;
      }
    }
    return result;
  }


  /**
   * Maps the name of each direct child of the route to its attribute string. Insertion order
   * follows document order, and a later duplicate name overwrites an earlier one.
   */
  public Map<String, String> getChildAttributeMap(String... aroute)
  {
    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 1;
    int len = aroute.length;
    String[] routeArray = new String[len + 3];
    System.arraycopy(aroute, 0, routeArray, i, len);
    routeArray[0] = this.getElementName();
    // The pattern is [this element, route..., any child, ATTRIBUTE_STRING].
    routeArray[len + 1] = ANY_STRING;
    routeArray[len + 2] = ATTRIBUTE_STRING;
    // keyValuePair=true makes each string position preceded by the identifier of the element that
    // owns it.
    List<Integer> positionList = getStringPositions(routeArray,
                                                    -1,
                                                    true,
                                                    false);

    Map<String, String> map = new LinkedHashMap<String, String>();

    // The positions come in pairs of name identifier and string position.
    int size = positionList.size();
    // The list alternates name identifier and string position, so it is read in steps of 2.
    for (int name = 0; name < size; name += 2)
    {
      int posName = positionList.get(name);
      int posValue = positionList.get(name + 1);
      // These strings are returned as stored, without entity decoding.
      map.put(nameMap.get(posName), strings[posValue]);
    }

    return map;
  }


  /**
   * Returns the attribute strings of any direct child of the route, in document order and without
   * decoding.
   */
  public List<String> getChildAttributes(String... aroute)
  {
    List<String> result;

    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 1;
    int len = aroute.length;
    String[] routeArray = new String[len + 3];

    System.arraycopy(aroute, 0, routeArray, i, len);
    routeArray[0] = this.getElementName();
    routeArray[len + 1] = ANY_STRING;
    routeArray[len + 2] = ATTRIBUTE_STRING;
    List<Integer> positionList = getStringPositions(routeArray,
                                                    -1,
                                                    false,
                                                    false);

    result = new ArrayList<String>();
    for (int j : positionList)
    {
      result.add(strings[j]);
    }

    return result;
  }


  /**
   * Returns a separate document for every direct child element below the route.
   */
  public List<IParserDocument> getChildDocuments(String... aroute)
  {
    List<IParserDocument> result;

    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 1;
    int len = aroute.length;

    // The pattern is [this element, route..., any child]. Children that are attributes are
    // skipped.
    String[] routeArray = new String[len + 2];
    routeArray[0] = this.getElementName();
    System.arraycopy(aroute, 0, routeArray, i, len);
    routeArray[len + 1] = ANY_STRING;

    List<int[]> posList = getDocumentPositions(routeArray,
                                               -1,
                                               false,
                                               true);

    result = new ArrayList<IParserDocument>();
    for (int[] positions : posList)
    {
      // Both position pairs are inclusive, hence the +1. For example, routes 4 to 9 give 6
      // entries.
      int routesOffset = positions[1] - positions[0] + 1;
      int stringsOffset = positions[3] - positions[2] + 1;
      // The slices are copied, so the child documents do not share arrays with this one.
      String[] stringsArray = new String[stringsOffset];
      System.arraycopy(strings, positions[2], stringsArray, 0,
          stringsOffset);
      int j = 0;
      for (String str : stringsArray)
      {
        stringsArray[j] = getXMLDecodedString(str);
        j++;
      }
      int[] routesArray = new int[routesOffset];
      System.arraycopy(routes, positions[0], routesArray, 0,
          routesOffset);
      // The constructor decodes the strings array again after the decoding done above.
      result.add(new ParserDocument(routesArray, stringsArray));
    }

    return result;
  }
  
   
  /**
   * Keeps only the child documents whose attribute attName equals attValue; with
   * ignoreNonMatchingAttributes, those lacking the attribute are kept too.
   */
  public List<IParserDocument> getChildDocumentsWithAttribute(String attName, 
                                                              String attValue, 
                                                              boolean ignoreNonMatchingAttributes, 
                                                              String... aroute)
  {
    List<IParserDocument> childDocs;

    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    if (attName == null)
    {
      throw new IllegalArgumentException(
          "Argument 'fieldName' must not be null.");
    }

    if (attValue == null)
    {
      throw new IllegalArgumentException(
          "Argument 'fieldValue' must not be null.");
    }

    childDocs = getChildDocuments(aroute);
    // len is kept in step with the removals, so the loop stays within the shrinking list.
    int len = childDocs.size();
    for (int i = 0; i < len; i++)
    {
      IParserDocument childDoc = (IParserDocument) childDocs.get(i);
      String actualValue = childDoc.getAttribute(attName);
      if ((!attValue.equals(actualValue))
          && (!ignoreNonMatchingAttributes || (actualValue != null)))
      {
        // i-- makes the next pass look at the element that moved into this slot.
        childDocs.remove(i--);
        len--;
      }
    }
    return childDocs;
  }

  
  public List<IParserDocument> getChildDocumentsWithAttribute(String attName, 
                                                              String attValue, 
                                                              String... route)
  {
    // Children that lack the attribute are removed as well.
    return getChildDocumentsWithAttribute(attName,
                                          attValue, 
                                          false, 
                                          route);
  }


  /**
   * Returns the first element matching the route as a new document. An empty route returns this
   * document itself, and no match returns null.
   */
  public ParserDocument getDocument(String... aroute)
  {
    ParserDocument result = this;

    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int len = aroute.length;
    if (len != 0)
    {
      String[] routeArray = new String[len + 1];
      routeArray[0] = this.getElementName();
      System.arraycopy(aroute, 0, routeArray, 1, len);

      List<int[]> positionList = getDocumentPositions(routeArray,
                                                      1,
                                                      false,
                                                      true);
      if (positionList.isEmpty())
      {
        result = null;
      }
      else
      {
        int[] positions = positionList.get(0);

        // The string range is inclusive. An element with no strings gives start - 1 as its end, so
        // the length is 0.
        int len2 = positions[3] - positions[2] + 1;
        String[] stringsArray = new String[len2];
        System.arraycopy(strings, positions[2], stringsArray, 0,
            len2);
        int z = 0;
        int y = 0;
        // z and y always move together, so each string is decoded in place.
        while (z < stringsArray.length)
        {
          stringsArray[y] = getXMLDecodedString(stringsArray[z]);
          z++;
          y++;
        }

        len2 = positions[1] - positions[0] + 1;
        int[] routesArray = new int[len2];
        System.arraycopy(routes, positions[0], routesArray, 0,
            len2);
        // The constructor decodes the already decoded copy once more.
        result = new ParserDocument(routesArray, stringsArray);
      }
    }

    return result;
  }

  /**
   * Returns the positions of the documents identified by the given route. Each
   * entry holds the route start, route end, string start and string end.
   * 
   * @param route
   *          The route to search for.
   * @param maximum
   *          The maximum number of matches; -1 for no limit.
   * @param hierarchical
   *          Flag for appending the deepest matched route position as last entry.
   * @param skipAttributes
   *          Flag for skipping elements that are attributes.
   * @return The list of document positions.
   */
  protected List<int[]> getDocumentPositions(String[] route, 
                                             int maximum,
                                             boolean hierarchical, 
                                             boolean skipAttributes)
  {
    // Each hit is an inclusive int[4]: route start, route end, string start, string end. For
    // example, <ROOT a="x">v</ROOT> with ROOT=3 and a=4 is routes {3,4,2,-4,1,-3} and strings
    // {"x","v"}. The pattern {ROOT} gives {0,5,0,1}.
    List<int[]> result = new ArrayList<int[]>();

    int expressionSize = route.length;

    // An empty pattern matches the whole document. With no strings, the string end is -1.
    if (expressionSize == 0)
    {
      int[] endPositions= new int[4];
      
      endPositions[0] = 0;
      endPositions[1] = routes.length-1;
      endPositions[2] = 0;
      endPositions[3] = strings.length-1;
      result.add(endPositions);
      
      if (hierarchical)
      {
        // With hierarchical set, the list ends with a one-element array holding the deepest
        // matched pattern index.
        int[] currentHierarchyStructure = { 0 };
        result.add(currentHierarchyStructure);
      }
    }
    // Deal with the other routes.
    else
    {
      // Route Start
      int routeStartPos = -1;  
      // Start position for the strings. 
      int stringStartPos = -1;
      // Position of the next string.
      int stringEndPos = 0;     
      // Nesting counter
      int nestedElementsCounter = 0;
      // Identifier expected at the search position; -1 for unknown, 0 for any.
      int searchReference = -1;
      
      int searchPosition = 0;
      // The closing identifier of the element at the previous pattern level. Reaching it means
      // that level is exhausted.
      int searchPositionBoundary = -1; // end of parent/the boundary
      // Closing identifier of the element currently skipped or matched.
      int activeIdentifier = 0;
      // Deepest matched position of the route.
      int currentHierarchyPosition = 0;
      // Hierarchy structure
      int[] currentHierarchyStructure= new int[expressionSize];
     
      // Start processing
      for (int i = 0, 
          len = routes.length; 
          i < len; 
          i++)
      {
        // This single pass counts string slots in stringEndPos, so every hit knows its position in
        // strings.
        int currentRoute = routes[i];
       
        // inside a skipped or matched element
        if(activeIdentifier != 0)
        {
          // nested element of the same type
          if (currentRoute == activeIdentifier * -1)
          {
            // A nested opening of the same name has to be balanced before the closing of the outer
            // element counts.
            nestedElementsCounter++;
          }
          else if (currentRoute != activeIdentifier)
          {
            // Increase the string counter.
            if ((currentRoute == VALUE_ID) 
                || (currentRoute == ATTRIBUTE_ID))
            {
              // String markers inside a skipped or captured element still advance the string
              // index.
              stringEndPos++;
            }
          }
          // closing of a nested element
          else if (nestedElementsCounter > 0)
          {
            nestedElementsCounter--;
          }
          // end of the matched element
          else if(routeStartPos != -1)
          {
            // With skipAttributes set, elements whose next entry is ATTRIBUTE_ID are attributes
            // and are not reported.
            if(!skipAttributes || (routes[routeStartPos + 1] != ATTRIBUTE_ID))
            {
              int[] positions= new int[4];
              positions[0]= routeStartPos;
              positions[1]= i;
              positions[2]= stringStartPos;
              // stringEndPos already points past the last string of the element, hence -1.
              positions[3]= stringEndPos - 1;
              
              result.add(positions);
              // maximum = -1 never equals a size, so the list is unlimited.
              if (maximum == result.size())
              {
                if (hierarchical)
                {
                  result.add(new int[] { currentHierarchyPosition });
                }
                return result;
              }
            }
            // Prepare for a new document position.
            activeIdentifier = 0;
            routeStartPos = -1;
            stringStartPos = -1;
          }
          // end of a skipped element
          else
          {
            activeIdentifier = 0;
            if ((currentRoute == VALUE_ID) 
                || (currentRoute == ATTRIBUTE_ID))
            {
              stringEndPos++;
            }
          } 
        }
        // closing of the parent is found
        else if (currentRoute == searchPositionBoundary)
        {
          // le top
          if (searchPosition == 0)
          {
            // The closing of the outermost pattern element ends the search.
            if (hierarchical)
            {
              result.add(new int[] { currentHierarchyPosition });
            }
            return result;
          }
         
          // The search steps back one pattern level, restoring the identifier and boundary stored
          // for that level.
          searchPosition--;
          
          // update state variables
          searchReference = currentHierarchyStructure[searchPosition];
          if (searchPosition != 0)
          {
            searchPositionBoundary = currentHierarchyStructure[searchPosition - 1] * -1;
          }
          else
          {
            searchPositionBoundary = -1;
          }
        }
        // we found match; descend..
        else if (((searchReference == 0) && (currentRoute > -1))
            || (searchReference == currentRoute)
            || ((searchReference < 0)
                && isMatched(nameMap.get(currentRoute), route[searchPosition])))
        {
          // Store information about the current hierarchy.
          if (currentHierarchyPosition < searchPosition)
          {
            currentHierarchyStructure[searchPosition] = ANY_STRING.equals(route[searchPosition])
                ? 0 : currentRoute;
            currentHierarchyPosition = searchPosition;
          }

          // deepest position in hierarchy
          if (searchPosition == expressionSize - 1)
          {
            // The element's own closing identifier is awaited while its contents are captured.
            activeIdentifier = currentRoute * -1;
            routeStartPos = i;
            stringStartPos = stringEndPos;
          }
          // not in deepest position
          else
          {
            // The search goes down into the children of the matched element.
            searchPositionBoundary = currentRoute * -1;
            searchPosition++;
            if (searchPosition <= currentHierarchyPosition)
            {
              searchReference = currentHierarchyStructure[searchPosition];
            }
            else
            {
              searchReference = -1;
            }
          }
        }
        // skip a non-matching element
        else if ((currentRoute != VALUE_ID) && (currentRoute != ATTRIBUTE_ID))
        {
          activeIdentifier = currentRoute * -1;
        }
        // str
        else
        {
          stringEndPos++;
        }
      }

      // Add the extra resource to the result if necessary.
      if (hierarchical)
      {
        result.add(new int[] { currentHierarchyPosition });
      }
    }

    return result;
  }
  
  
  /**
   * Returns the first of getDocumentsWithAttribute, or null when none is left.
   */
  public IParserDocument getDocumentWithAttribute(String attName, 
                                                  String attValue, 
                                                  boolean ignoreNonMatchingAttributes, 
                                                  String... route)
  {
    IParserDocument document = null;

    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    if (attName == null)
    {
      throw new IllegalArgumentException(
          "Argument 'fieldName' must not be null.");
    }

    if (attValue == null)
    {
      throw new IllegalArgumentException(
          "Argument 'fieldValue' must not be null.");
    }

    List<IParserDocument> documents = getDocumentsWithAttribute(attName, 
                                                                attValue, 
                                                                ignoreNonMatchingAttributes, 
                                                                route);
    if (!documents.isEmpty())
    {
      document = documents.get(0);
    }

    return document;
  }


  public IParserDocument getDocumentWithAttribute(String attName, 
                                                  String attValue,
                                                  String... route)
  {
    // Delegates with ignoreNonMatchingAttributes=false, so documents without the attribute are
    // excluded.
    return getDocumentWithAttribute(attName, 
                                    attValue,
                                    false, 
                                    route);
  }


  /**
   * Returns every element matching the route as a separate document. An empty route returns the
   * child documents.
   */
  public List<IParserDocument> getDocuments(String... rt)
  {
    List<IParserDocument> result;

    if (rt == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int len = rt.length;
    if (len == 0)
    {
      result = getChildDocuments();
    }
    else
    {
      String[] routeArray = new String[len + 1];
      routeArray[0] = this.getElementName();
      System.arraycopy(rt, 0, routeArray, 1, len);

      // Attribute elements are skipped, so an attribute name at the end of the route yields
      // nothing.
      List<int[]> posList = getDocumentPositions(routeArray, -1, false, true);

      result = new ArrayList<IParserDocument>();
      for (int[] positions : posList)
      {
        // The string copy is not decoded here. The constructor decodes it.
        int k = positions[3] - positions[2] + 1;
        String[] values = new String[k];
        System.arraycopy(strings, positions[2], values, 0, k);
        k = positions[1] - positions[0] + 1;
        int[] route2 = new int[k];
        System.arraycopy(routes, positions[0], route2, 0, k);
        result.add(new ParserDocument(route2, values));
      }
    }

    return result;
  }
  

  /**
   * Drops the documents whose attribute differs from attValue.
   */
  public List<IParserDocument> getDocumentsWithAttribute(String attName, 
                                                         String attValue, 
                                                         boolean ignoreNonMatchingAttributes, 
                                                         String... route)
  {
    List<IParserDocument> result;

    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    if (attName == null)
    {
      throw new IllegalArgumentException(
          "Argument 'fieldName' must not be null.");
    }

    if (attValue == null)
    {
      throw new IllegalArgumentException(
          "Argument 'fieldValue' must not be null.");
    }

    result = getDocuments(route);
    int i = 0;
    while (i < result.size())
    {
      IParserDocument document = result.get(i);
      String value = document.getAttribute(attName);
      // A document whose attribute is missing (null) is kept only when ignoreNonMatchingAttributes
      // is true.
      if (!attValue.equals(value)
          && (value != null || !ignoreNonMatchingAttributes))
      {
        // i-- followed by i++ keeps the index on the slot that just received the next element.
        result.remove(i--);
      }
      i++;
    }

    return result;
  }

  public List<IParserDocument> getDocumentsWithAttribute(String attName, 
                                                         String attValue, 
                                                         String... route)
  {
    return getDocumentsWithAttribute( attName, 
                                      attValue,
                                      false, 
                                      route);
  }


  public String getElementName()
  {
    // routes[0] is always the opening identifier of this document's top element.
    return nameMap.get(routes[0]);
  }

  
  /**
   * Returns null when no extension was ever stored.
   */
  public String getExtension(String name)
  {
    return extensions == null ? null : extensions.get(name);
  }
  
 
  /**
   * Returns the first value below [ROOT, first child, route...], decoded, or null.
   */
  public String getFunctionImportComplexPropertyValue(String... aroute)
  {
    String result = null;
    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 2;

    int len = aroute.length;

    String[] routeArray = new String[len + 3];
    System.arraycopy(aroute, 0, routeArray, i, len);
    // The first step is the fixed root name, not this document's element name.
    routeArray[0] = ROOT_NAME;
    routeArray[1] = this.getFunctionName();
    routeArray[len + 2] = VALUE_STRING;
    List<Integer> positionList = getStringPositions(routeArray, 
                                                    1, 
                                                    false, 
                                                    false);
    if (!positionList.isEmpty())
    {
      int position = positionList.get(0);
      result = getXMLDecodedString(strings[position]);      
    }

    return result;
  }

  /**
   * Returns the prefix for an URI; null if there is no mapping for it.
   * 
   */
  public String getPrefixForUri(String uri)
  {
    // Looks up the shared static map, the same as getPrefix.
    return ParserDocument.prefixMapping.get(uri);
  }
  
  
  /**
   * Returns a list of positions of strings identified by the given route.
   * 
   * @param routes
   *          The route to search for.
   * @param counter
   *          The maximum to return; -1 for no limit.
   * @param keyValuePair
   *          Flag for returning the name identifier before each string position.
   * @param hierarchical
   *          Flag for appending the deepest matched route position as last entry.
   * @return A list of string positions or pairs if requested; or an empty list.
   */
  protected List<Integer> getStringPositions(String[] routes, 
                                             int counter,
                                             boolean keyValuePair, 
                                             boolean hierarchical)
  {
    // Each result is an index into strings. For example, {root, "a", "\""} on routes
    // {3,4,2,-4,1,-3} gives [0].
    List<Integer> result = new ArrayList<Integer>();
    // If returning pairs, the counter is one additional position. 
    int strCounter = keyValuePair ? counter * 2 : counter;
    int expressionSize = routes.length;
    int[] currentHierarchyStructure = new int[expressionSize];
    int currentHierarchyPosition = -1;
    int stringPositionCounter = 0;
    int searchPosition = 0;
    // Identifier expected at the search position; -1 for unknown, 0 for any.
    int searchReference = -1;
    // Closing identifier of the parent at the search position.
    int searchPositionBoundary = -1;
    // Closing identifier of the element currently skipped.
    int activeIdentifier = 0;
    int nestedElementsCounter = 0;
    
    // Check each route sequentally.
    for (int currentRoute : this.routes)
    {
      // Nested element of the same type is found.
      if ((activeIdentifier != 0)
          && (currentRoute == activeIdentifier * -1))
      {
        nestedElementsCounter++;
      }
      // Inside the skipped element.
      else if ((activeIdentifier != 0)
          && (currentRoute != activeIdentifier))
      {
        // Increase string position counter, if it's not an element.
        if ((currentRoute == 1)
            || (currentRoute == 2))
        {
          stringPositionCounter++;
        }
      }
      // End of the skipped element.
      else if (activeIdentifier != 0)
      {
        if (nestedElementsCounter > 0)
        {
          nestedElementsCounter--;
        }
        else
        {
          activeIdentifier = 0;
          if ((currentRoute == 1)
              || (currentRoute == 2))
          {
            stringPositionCounter++;
          }
        }
      }
      // End of the parent is found.
      else if (currentRoute == searchPositionBoundary)
      {
        if (searchPosition == 0)
        {
          if (hierarchical)
          {
            result.add(currentHierarchyPosition);
          }
          return result;
        }

        searchPosition--;
        // When a parent level closes, the state stored for the level above is restored.
        searchReference = currentHierarchyStructure[searchPosition];
        searchPositionBoundary = searchPosition != 0
            ? (currentHierarchyStructure[searchPosition - 1] * -1)
            : -1;
      }
      // Handle new hierarchy of elements.
      else if (((searchReference == 0) && (currentRoute > -1))
          || (searchReference == currentRoute)
          || ((searchReference < 0)
              && isMatched(nameMap.get(currentRoute),
                  routes[searchPosition])))
      {
        if (currentHierarchyPosition < searchPosition)
        {
          currentHierarchyStructure[searchPosition] = ANY_STRING.equals(routes[searchPosition]) ? 0 : currentRoute;
          currentHierarchyPosition = searchPosition;
        }

        if (searchPosition == expressionSize - 1)
        {
          if (keyValuePair)
          {
            // searchPositionBoundary is the negated identifier of the element that owns the
            // string, so the key comes out positive.
            result.add(searchPositionBoundary * -1);
          }

          // The slot is consumed, so the counter keeps matching document order.
          result.add(stringPositionCounter++);
          if (strCounter == result.size())
          {
            if (hierarchical)
            {
              result.add(currentHierarchyPosition);
            }
            return result;
          }

          // Skip the rest of the parent element.
          searchPosition--;
          searchReference = currentHierarchyStructure[searchPosition];
          // The owner's closing identifier ends the skip.
          activeIdentifier = searchPositionBoundary;
          searchPositionBoundary = searchPosition != 0
              ? (currentHierarchyStructure[searchPosition - 1] * -1)
              : -1;
        }
        else
        {
          searchPositionBoundary = currentRoute * -1;
          searchPosition++;
          if (searchPosition <= currentHierarchyPosition)
          {
            searchReference = currentHierarchyStructure[searchPosition];
          }
          else
          {
            searchReference = -1;
          }
        }
      }
      // String (part of a key/value pair) is found.
      else if ((currentRoute == 1)
          || (currentRoute == 2))
      {
        stringPositionCounter++;
      }
      // Skip the non-matching element.
      else
      {
        activeIdentifier = currentRoute * -1;
      }
    }

    // The deepest matched index comes last. Callers use it to tell partial matches from full ones.
    if (hierarchical)
    {
      result.add(currentHierarchyPosition);
    }

    return result;
  }


  /**
   * Decodes the internal array in place and returns it, not a copy. Writing into the result
   * changes this document.
   */
  public String[] getStrings()
  {
    int i = 0;
    for (String value : this.strings)
    {
      strings[i] = getXMLDecodedString(value);
      i++;
    }
    return strings;
  }


  /**
   * Returns the first text value under the route, decoded, or null.
   */
  public String getValue(String... aroute)
  {
    String result = null;

    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 1;

    int len = aroute.length;
    String[] routeArray = new String[len + 2];
    System.arraycopy(aroute, 0, routeArray, i, len);
    routeArray[0] = this.getElementName();
    routeArray[len + 1] = VALUE_STRING;
    List<Integer> positionList = getStringPositions(routeArray,
                                                    1,
                                                    false,
                                                    false);
    if (!positionList.isEmpty())
    {
      int position = positionList.get(0);
      result = getXMLDecodedString(strings[position]);
    }

    return result;
  }

  
  /**
   * Returns all text values under the route in document order, decoded.
   */
  public List<String> getValues(String... aroute)
  {
    List<String> result;
    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 1;

    int len = aroute.length;
    String[] routeArray = new String[len + 2];
    System.arraycopy(aroute, 0, routeArray, i, len);
    routeArray[0] = this.getElementName();
    routeArray[len + 1] = VALUE_STRING;
    List<Integer> positionList = getStringPositions(routeArray,
                                                    -1,
                                                    false,
                                                    false);
    result = new ArrayList<String>();
    for (int j : positionList)
    {
      result.add(getXMLDecodedString(strings[j]));
    }

    return result;
  }

  /**
   * Inserts an array of routes into the targetted route (note: copied over and
   * over when multiple elements are inserted....).
   * 
   * @param targetRoute
   *          The array of routes to insert into.
   * @param start
   *          The starting position.
   * @param inputRoute
   *          The route to insert.
   * @return The resulting routes.
   */
  protected int[] insertRoutePositions( int[] targetRoute, 
                                        int start, 
                                        int[] inputRoute)
  {
    // Returns a new array with inputRoute placed before the old entry at start. start must lie
    // between 0 and the target length.
    int len1 = targetRoute.length;
    int len2 = inputRoute.length;
    int[] result = new int[len1 + len2];

    System.arraycopy(targetRoute, 0, result, 0, start);
    System.arraycopy(inputRoute, 0, result, start, len2);
    System.arraycopy(targetRoute, start, result, start + len2,
        len1 - start);

    return result;
  }
  
  protected void insertRoutesPositions(int start, int[] route)
  {
    // This replaces routes with a new, longer array.
    routes = insertRoutePositions(routes, start, route);
  }
  
  protected void insertStringsPositions(int start, String[] values)
  {
    // This replaces strings with a new, longer array.
    strings = insertStringsPositions(strings, start, values);
  }
  
  /**
   * Inserts an array of strings into another one.
   * 
   * @param targetValues
   *          The target to insert into.
   * @param start
   *          The starting position.
   * @param insertedValues
   *          The array to insert with.
   * @return The resulting string array.
   */
  protected String[] insertStringsPositions(String[] targetValues, 
                                            int start, 
                                            String[] insertedValues)
  {
    // The same splice as insertRoutePositions, for strings. For example, {a,b} with {x} at 1 gives
    // {a,x,b}.
    int len1 = targetValues.length;
    int len2 = insertedValues.length;
    String[] result = new String[len1 + len2];

    System.arraycopy(targetValues, 0, result, 0, start);
    System.arraycopy(insertedValues, 0, result, start, len2);
    System.arraycopy(targetValues, start, result, start + len2, len1 - start);

    return result;
  }

  /**
   * Tests content strings for match.
   * 
   * @param strX
   *          The target content.
   * @param pattern
   *          The pattern content; matched case insensitively, as wildcard or
   *          against the target without its prefix.
   * @return True when match; otherwise false.
   */
  protected boolean isMatched(String strX, String pattern)
  {
    boolean result;
    // A null name matches only a null pattern.
    if (strX == null)
    {
      result = pattern == null;
    }
    else if (strX.equalsIgnoreCase(pattern)
        || ANY_STRING.equalsIgnoreCase(pattern))
    {
      result = true;
    }
    else if (pattern.indexOf(':') > -1)
    {
      result = false;
    }
    else
    {
      // An unprefixed pattern is compared with the local part of a prefixed name,
      // case-sensitively. For example, "title" matches "atom:title".
      int j = strX.indexOf(':');
      if ((j < 0)
          || (j == strX.length() - 1))
      {
        result = false;
      }
      else
      {
        result = strX.substring(j + 1).equals(pattern);
      }
    }

    return result;
  }


  /**
   * Overwrites every existing attribute string on the route. When there is none, the missing
   * elements and the attribute slot are created.
   */
  public void putAttribute(String aValue, String... route)
  {
    if (aValue == null)
    {
      throw new IllegalArgumentException(
          "Argument 'value' must not be null.");
    }

    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 1;

    int len = route.length;
    String[] routeCommand = new String[len + 2];
    routeCommand[0] = this.getElementName();
    System.arraycopy(route, 0, routeCommand, i, len);
    routeCommand[len + 1] = ATTRIBUTE_STRING;
    // hierarchical=true adds the deepest matched level as the final entry.
    List<Integer> positionList = getStringPositions( routeCommand, -1, false, true);
    // Update oldstring position.
    int len2 = positionList.size();
    // With more than one entry there are real hits. All entries except the final depth entry are
    // string positions.
    if (len2 > 1)
    {
      for ( int k = 0; k < len2 - 1; k++)
      {
        strings[positionList.get(k)] = aValue;
      }
    }
    else
    {
      // Data for the partial update.
      String[] routeCommand2 = new String[len + 1];
      routeCommand2[0] = this.getElementName();
      System.arraycopy(route, 0, routeCommand2, 1, len);

      // With no hit, depth + 1 is the number of route steps that already exist. putString creates
      // the rest and inserts slot marker 2.
      putString( 2, aValue, positionList.get(0) + 1, routeCommand2);
    }
  }

  
  /**
   * Inserts a copy of the document's routes and strings below every element that matches the
   * route. Missing route elements are created first.
   */
  public void putDocument(IParserDocument document, String... route)
  {
    // Data to be inserted.
    ParserDocument sourceDocument;
    // Document positions for insertion.
    List<int[]> insertMatches;
    if (document == null)
    {
      throw new IllegalArgumentException("Argument 'document' must not be null.");
    }

    // Only this class's arrays can be spliced in.
    if ((document != null) && !(document instanceof ParserDocument))
    {
      throw new IllegalArgumentException("Argument 'document' must be an "
          + ParserDocument.class.getSimpleName() + " object.");
    }
    else
    {
      sourceDocument = (ParserDocument) document;
    }

    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    // Data for the partial update.
    String[] expressionWithoutRemovable;
    // Length of the route.
    int expressionLength;
    int i = 0;
    int expressionDifference;
    // Structure to be inserted into the route.
    int[] insertRoute;
    int insertRouteLength;
    int insertRouteIterator = 0;
    int insertStringCounter;
    int insertAdjustment = 0;
    int stringAdjustment = 0;

    expressionLength = route.length;

    expressionWithoutRemovable = new String[expressionLength + 1];
    expressionWithoutRemovable[0] = this.getElementName();
    System.arraycopy(route, 0, expressionWithoutRemovable, 1, expressionLength);

    // Get the insertion points.
    insertMatches = getDocumentPositions(expressionWithoutRemovable, -1, true,
        true);

    int matchCount = insertMatches.size();
    // The whole route exists.
    if (matchCount > 1)
    {
      insertRouteIterator = expressionWithoutRemovable.length;
      insertMatches.remove(--matchCount);
    }
    // Only a part of the route exists.
    else
    {
      // Split the length of the existing part and the difference; than deal
      // with the differene.
      insertRouteIterator = insertMatches.get(0)[0] + 1;

      String[] temporaryRoute = new String[insertRouteIterator];
      System.arraycopy(expressionWithoutRemovable, 0, temporaryRoute, 0,
          insertRouteIterator);
      insertMatches = getDocumentPositions(temporaryRoute, -1, false, true);
    }

    // expressionWithoutRemovable has one more entry than route, hence the +1. For example, route
    // ("A","B") with only the root found gives 2 elements to create.
    expressionDifference = expressionLength - insertRouteIterator
        + 1;

    // Each new element needs an opening and a closing entry. The closings are mirrored, giving
    // {A,B,-B,-A}.
    insertRouteLength = expressionDifference * 2;
    insertRoute = new int[insertRouteLength];
    // Create a new partial route.
    for (; i < expressionDifference; i++, insertRouteIterator++)
    {
      // Create a pair of elements out of the pair element names.
      insertRoute[i] = getNameId( expressionWithoutRemovable[insertRouteIterator], 
                                  false, 
                                  true);

      // Create the entry for the closed elements in reversed order.
      insertRoute[insertRouteLength - i - 1] = insertRoute[i] * -1;
    }

    // Merge all data needed for insertion into a single insert route.
    insertRoute = insertRoutePositions( insertRoute, 
                                        i, 
                                        sourceDocument.routes);

    // Prepare for multiple insertions.
    insertRouteLength = insertRoute.length;
    // Each insertion shifts every later match, so the offsets of routes and strings grow by the
    // inserted lengths.
    insertStringCounter = sourceDocument.strings.length;

    for (int[] matches : insertMatches)
    {
      int go = matches[0];
      int come = matches[1];
      // Content goes after the target's opening entry and its attributes. For example, two
      // attributes give 7.
      int finalize = this.getAttributesEndPosition(routes, 
                                                   go + insertAdjustment, 
                                                   come + insertAdjustment);
      // Insert data into the routes.
      insertRoutesPositions( go + finalize + insertAdjustment, 
                             insertRoute);
      insertAdjustment += insertRouteLength;

      // finalize / 3 is the number of attribute strings to skip. For example, 7 / 3 = 2, with the
      // opening's extra 1 lost in integer division.
      insertStringsPositions( matches[2] + finalize / 3 + stringAdjustment, 
                              sourceDocument.strings);
      stringAdjustment += insertStringCounter;
    }
  }
  
  
  /**
   * The map is created on first use. null names and values are allowed.
   */
  public void putExtension(String name, String value)
  {
    if (this.extensions == null)
    {
      this.extensions = new HashMap<String, String>();
    }
    this.extensions.put( name, value);
  }
  
  
  /**
   * Creates the route elements from matchedCount onward under every element that matches the first
   * matchedCount steps. It then adds one string slot of kind position (1 value, 2 attribute) that
   * holds value.
   */
  protected void putString( int position, 
                            String value,
                            int matchedCount, 
                            String... route)
  {// Data for the partial update.
    String[] resultingRoute;
    // Length of the route.
    int expressionLength;
    int i = 0;
    int expressionDifference;
    // New route
    int[] modifiedRoute;
    int modifiedRouteLength;
    int modifiedRouteIterator = 0;
    // Data to be inserted.
    String[] modifiedValues;
    // Where does the matching route end?
    List<int[]> charMatches;
    int routeAdjustment = 0;
    int stringAdjustment = 0;
    expressionLength = route.length;

    // matchedCount must not exceed route.length. The prefix finds the deepest existing elements.
    resultingRoute = new String[matchedCount];
    System.arraycopy(route, 0, resultingRoute, 0, matchedCount);
    charMatches = getDocumentPositions(resultingRoute, -1, false, true);

    // Create a new partial route.
    expressionDifference = expressionLength - matchedCount;
    // The shape is openings, marker, then closings reversed. For example, one missing "B" gives
    // {B, position, -B}, and none gives {position}.
    modifiedRoute = new int[expressionDifference * 2 + 1];

    // Create a new partial route.
    for (modifiedRouteIterator = matchedCount; i < expressionDifference; i++, modifiedRouteIterator++)
    {
      // Create a pair of elements out of the pair element names.
      modifiedRoute[i] = getNameId(route[modifiedRouteIterator],
          false, true);

      // Create the entry for the closed elements in reversed order.
      modifiedRoute[modifiedRoute.length - i - 1] = modifiedRoute[i] * -1;
    }
    // i now equals expressionDifference, the middle slot.
    modifiedRoute[i] = position;

    // Define data for inserting the route.
    modifiedRouteLength = modifiedRoute.length;
    modifiedValues = new String[] { value };

    // Prepare for multiple insertions.
    for (int[] matches : charMatches)
    {
      // Get the insertion target position.
      int go = matches[0];
      int come = matches[1];
      // The new part goes after the target's opening and attributes, as in putDocument.
      int finalize = this.getAttributesEndPosition(routes,
          go + routeAdjustment, come + routeAdjustment);

      // Insert data into the routes.
      insertRoutesPositions(go + finalize + routeAdjustment, 
                            modifiedRoute);

      // Update the routes for next insertion.
      routeAdjustment += modifiedRouteLength;

      // Insert the source values.
      insertStringsPositions(matches[2] + finalize / 3 + stringAdjustment, 
                             modifiedValues);
      // One string per insertion, so the string offset grows by 1.
      stringAdjustment++;
    }
  }
  
  
  /**
   * Overwrites every existing value on the route. When there is none, the missing elements and a
   * value slot (marker 1) are created.
   */
  public void putValue(String aValue, String... route)
  {
    if (aValue == null)
    {
      throw new IllegalArgumentException(
          "Argument 'value' must not be null.");
    }

    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 1;

    int len = route.length;
    String[] routeCommand = new String[len + 2];
    routeCommand[0] = this.getElementName();
    System.arraycopy(route, 0, routeCommand, i, len);
    routeCommand[len + 1] = VALUE_STRING;
    // hierarchical=true adds the deepest matched level as the final entry.
    List<Integer> positionList = getStringPositions( routeCommand, 
                                                     -1, 
                                                     false, 
                                                     true);
    // Update old string position.
    int len2 = positionList.size();
    // Real hits exist. The final entry is the depth, not a string position.
    if (len2 > 1)
    {
      for (int j = 0; j < len2 - 1; j++)
      {
        strings[positionList.get(j)] = aValue;
      }
    }
    else
    {
      String[] routeCommand2 = new String[len + 1];
      routeCommand2[0] = this.getElementName();
      System.arraycopy(route, 0, routeCommand2, 1, len);
      // Depth + 1 route steps already exist. putString creates the rest.
      putString( 1, 
                 aValue, 
                 positionList.get(0) + 1, 
                 routeCommand2);
    }
  }
  
  
  /**
   * Reads the format of write: a route count and that many route lines, a string count and strings
   * one per line, an extension count and name/value line pairs. Any missing line raises
   * PersistenceException 254005.
   */
  public void read(BufferedReader reader) throws PersistenceException
  {
    BufferedReader buffer = new BoundedBufferedReader(reader);

    try
    {
      String line = buffer.readLine();
      int length;
      int j;
      if (line == null)
      {
        throw new PersistenceException(254005,
            "Unexpected end of document");
      }

      // A line that is not a number throws NumberFormatException, which the IOException catch
      // below does not wrap.
      length = Integer.parseInt(line.trim());
      this.routes = new int[length];
      for (j = 0; j < length; j++)
      {
        line = buffer.readLine();
        if (line == null)
        {
          throw new PersistenceException(254005,
              "Unexpected end of document");
        }

        int curRoute = Integer.parseInt(line.trim());

        // Values above 32768 are taken as 16-bit two's complement. For example, 65533 becomes -3,
        // a closing entry.
        this.routes[j] = curRoute > 32768 ? curRoute - 65536
                                         : curRoute;
      }

      line = buffer.readLine();
      if (line == null)
      {
        throw new PersistenceException(254005,
            "Unexpected end of document");
      }

      length = Integer.parseInt(line.trim());
      this.strings = new String[length];
      for (j = 0; j < length; j++)
      {
        line = buffer.readLine();
        if (line == null)
        {
          throw new PersistenceException(254005,
              "Unexpected end of document");
        }

        // Strings are stored one per line, so they cannot contain line breaks. write removes them.
        strings[j] = line;
      }

      line = buffer.readLine();
      if (line == null)
      {
        throw new PersistenceException(254005,
            "Unexpected end of document");
      }

      length = Integer.parseInt(line.trim());
      // With a count of 0, extensions is left as it was.
      if (length > 0)
      {
        this.extensions = new HashMap<String, String>();
        for (j = 0; j < length; j++)
        {
          String name = buffer.readLine();
          String value = buffer.readLine();          
          if (name == null
              || value == null)
          {
            throw new PersistenceException(254005,
                "Unexpected end of document");
          }

          extensions.put( name, value);
        }
      }
    }
    catch (IOException e)
    {
      throw new PersistenceException(254005,
          "Reading document has failed.", e);
    }
  }
  
  
  /**
   * Field order must match writeExternal: two booleans, the routes object, the string count, each
   * string in UTF form, then the extensions map.
   */
  public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
  {
    try
    {
      // read isJson ?
      this.isJson = input.readBoolean();

      // isComplexEntity ?
      this.isComplexEntity = input.readBoolean();

      // read the routes
      routes = (int[]) input.readObject();

      // number of Strings
      int size = input.readInt();
      strings = new String[size];
      for (int i = 0; i < size; i++)
      {
        strings[i] = input.readUTF(); 
      }

      // read extensions
      extensions = (HashMap<String, String>) input.readObject();

    }
    catch (Exception e)
    {
      // Every failure, including a wrong cast, surfaces as an IOException carrying only the
      // original message text.
      throw new IOException(e.toString());
    }
  }


  /**
   * Removes the first element matching [this element, route...] together with its contents and
   * strings.
   */
  public boolean removeAttribute(String... aroute)
  {
    boolean result = false;
    if (aroute == null)
    {
      throw new IllegalArgumentException("Argument 'route' must not be null.");
    }

    int i = 1;
    int len = aroute.length;
    String[] routeWithMissingLastElement = new String[len + 1];
    System.arraycopy(aroute, 0, routeWithMissingLastElement, i, len);
    routeWithMissingLastElement[0] = this.getElementName();
    // Attributes are stored as elements, so removing the attribute element also removes its
    // string.
    result = removeString(routeWithMissingLastElement);
    return result;
  }


  /**
   * Removes every element matching the route, including attribute elements.
   */
  public boolean removeAttributes(String... rt)
  {
    if (rt == null)
    {
      throw new IllegalArgumentException("Argument 'route' must not be null.");
    }

    int len = rt.length;
    String[] routeForRemoval = new String[len + 1];
    System.arraycopy(rt, 0, routeForRemoval, 1, len);
    routeForRemoval[0] = this.getElementName();
    return removeStrings(routeForRemoval);
  }


  public boolean removeDocument(String... rt)
  {
    if (rt == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    // A null document makes setDocument remove the first match.
    return setDocument(null, rt);
  }
  
  /**
   * A missing name or map is ignored.
   */
  public void removeExtension(String name)
  {
    if (this.extensions != null)
    {
      this.extensions.remove(name);
    }
  }

  /**
   * Wrapper for <code>removeRoutesPositions</code>.
   * 
   */
  protected void removeRoutesPositions(int start, int end)
  {
    routes = removeRoutesPositions(routes, start, end);
  }
  
  /**
   * Removes and returns the core data by deleting the given positions. Returns
   * a new array.
   * 
   * @param targetRoute
   *          The data to modify.
   * @param start
   *          The position where the string starts.
   * @param end
   *          The position where the string ends.
   * 
   * @return The reduced result data.
   */
  protected int[] removeRoutesPositions(int[] targetRoute, int start, int end)
  {
    int len = targetRoute.length;
    // The range is inclusive. For example, length 6 with start 1 and end 3 leaves 3 entries.
    int newLen = len - end - 1 + start;
    int[] result = new int[newLen];

    System.arraycopy(targetRoute, 0, result, 0, start);
    System.arraycopy(targetRoute, end + 1, result, start, len - end - 1);

    return result;
  }
  
  /**
   * Removes a part of the string from the hierarchy.
   *
   * @param routes
   *          The route of the part to remove.
   * @return True when the route was modified; otherwise false.
   */
  protected boolean removeString(String... routes)
  {
    boolean result;
    // skipAttributes=false, so attribute elements can be removed too.
    List<int[]> positionList = getDocumentPositions(routes, 1, false, false);
    if (positionList.isEmpty())
    {
      result = false;
    }
    else
    {
      int[] positions = positionList.get(0);
      // The routes and strings ranges are removed together, which keeps each slot marker paired
      // with its string.
      removeRoutesPositions(positions[0], positions[1]);
      removeStringsPositions(positions[2], positions[3]);
      result = true;
    }

    return result;
  }
  
  /**
   * Removes all matching parts of the string from the hierarchy.
   * 
   * @param rout
   *          The route of the part to remove.
   * @return True when the route was modified; otherwise false.
   */
  protected boolean removeStrings(String... rout)
  {
    boolean result = false;
    // The positions are computed before any change, so the later ones must be shifted by what has
    // already been removed.
    List<int[]> positionList = getDocumentPositions(rout, -1, false, false);
    if (!positionList.isEmpty())
    {
      int offsetChar = 0;
      int offsetRoute = 0;
      for (int[] positions : positionList)
      {
        int routeBeginning = positions[0];
        int beginningOfString = positions[1];
        int stringBeginning = positions[2];
        int stringEnding = positions[3];
        removeRoutesPositions(routeBeginning + offsetRoute,
            beginningOfString + offsetRoute);
        // The offset becomes more negative by the size of each removed range.
        offsetRoute -= beginningOfString - routeBeginning + 1;

        removeStringsPositions(stringBeginning + offsetChar,
            stringEnding + offsetChar);
        offsetChar -= stringEnding - stringBeginning + 1;
      }
      result = true;
    }

    return result;
  }

  /**
   * Wrapper for <code>removeStringPositions</code>.
   * 
   * @param start
   * @param end
   */
  protected void removeStringsPositions(int start, int end)
  {
    strings = removeStringsPositions(strings, start, end);
  }

  /**
   * Removes and returns the core data by deleting the given positions. Returns
   * a new array.
   * 
   * @param targetValues
   *          The data to modify.
   * @param start
   *          The position where the values start.
   * @param end
   *          The position where the values end.
   * @return The reduced result data.
   */
  protected String[] removeStringsPositions(String[] targetValues, int start,
      int end)
  {
    int len = targetValues.length;
    // This uses the same inclusive arithmetic as removeRoutesPositions. A range with end = start -
    // 1 removes nothing.
    int newLen = len - end - 1 + start;
    String[] result = new String[newLen];

    System.arraycopy(targetValues, 0, result, 0, start);
    System.arraycopy(targetValues, end + 1, result, start, len - end - 1);

    return result;
  }
  
  /**
   * Replaces one part in the route with another, and return the difference.
   *
   * @param start
   *          The start position of the substring.
   * @param end
   *          The end position of the substring.
   * @param route
   *          The data to place.
   * @return The change of the routes length.
   */
  protected int replaceRoutesPositions(int start, int end, int[] route)
  {
    int[] result = replaceRoutesPositions(routes, start, end, route);
    // The result is positive when the array grew and negative when it shrank. Callers use it to
    // shift later positions.
    int returnDifference = result.length - routes.length;
    routes = result;

    return returnDifference;
  }

  /**
   * Replaces part of the core data with the given set.
   * 
   * @param targetRoute
   *          The data to modify.
   * @param start
   *          The position where the string starts.
   * @param end
   *          The position where the string ends.
   * @param route
   *          The data to place.
   * @return The resulting data.
   */
  protected int[] replaceRoutesPositions(int[] targetRoute, int start, int end,
      int[] route)
  {
    int len = targetRoute.length;
    int len2 = route.length;
    // The replaced range is inclusive. For example, start 2 and end 4 replace 3 entries.
    int diff = end - start + 1;
    int newLen = len - diff + len2;
    int[] result = new int[newLen];

    System.arraycopy(targetRoute, 0, result, 0, start);
    System.arraycopy(route, 0, result, start, len2);
    System.arraycopy(targetRoute, end + 1, result, start + len2, len - end - 1);

    return result;
  }
  
  /**
   * Replaces one part in the route with another, and return the difference.
   *
   * @param start
   *          The start position of the substring.
   * @param end
   *          The end position of the substring.
   * @param data
   *          The data to place.
   * @return The change of the strings length.
   */
  protected int replaceStringsPositions(int start, int end, String[] data)
  {
    String[] result = replaceStringsPositions(strings, start, end, data);
    // The result is positive when the array grew and negative when it shrank.
    int returnDifference = result.length - strings.length;
    strings = result;

    return returnDifference;
  }

  /**
   * Replaces part of the string data with the given set.
   * 
   * @param targetValues
   *          The data to modify.
   * @param start
   *          The position where the values start.
   * @param end
   *          The position where the values end.
   * @param values
   *          The values to place.
   * @return The resulting data.
   */
  protected String[] replaceStringsPositions(String[] targetValues, int start,
      int end, String[] values)
  {
    int len = targetValues.length;
    int len2 = values.length;
    int diff = end - start + 1;
    // This uses the same inclusive replacement arithmetic as replaceRoutesPositions.
    int newLen = len - diff + len2;
    String[] result = new String[newLen];

    System.arraycopy(targetValues, 0, result, 0, start);
    System.arraycopy(values, 0, result, start, len2);
    System.arraycopy(targetValues, end + 1, result, start + len2, len - end - 1);

    return result;
  }
  
 
  /**
   * Sets only the first matching attribute string, and does nothing when there is none. null is
   * stored as "".
   */
  public void setAttribute(String value, 
                           String... route)
  {
    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    String[] routeArray = new String[route.length + 2];
    System.arraycopy(route, 0, routeArray, 1, route.length);
    routeArray[0] = this.getElementName();
    routeArray[routeArray.length - 1] = ATTRIBUTE_STRING;

    this.setString(value, routeArray);
  }


  /**
   * Fills the matching attribute strings in document order with the values. Extra values or extra
   * matches stay unused.
   */
  public void setAttributes(List<String> values, 
                            String... route)
  {
    if (values == null)
    {
      throw new IllegalArgumentException("Argument 'values' must not be null.");
    }
    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }
    String[] routeArray = new String[route.length + 2];
    System.arraycopy(route, 0, routeArray, 1, route.length);
    routeArray[0] = this.getElementName();
    routeArray[routeArray.length - 1] = ATTRIBUTE_STRING;

    this.setStrings(values, routeArray);
  }

  
  /**
   * Replaces the first element matching the route with the document, or removes it when document
   * is null. Returns false when nothing matches.
   */
  public boolean setDocument(IParserDocument document, 
                             String... route)
  {
    // Data to be inserted.
    ParserDocument sourceDocument;
    // Document positions for insertion.
    List<int[]> positionList;
    // Return value.
    boolean changed;
    
  
    if ((document != null) &&
        !(document instanceof ParserDocument))
    {
      throw new IllegalArgumentException("Argument 'document' must be an "
          + ParserDocument.class.getSimpleName() + " object.");
    }
    else
    {
      // A null document stays null, which selects removal below.
      sourceDocument = (ParserDocument) document;
    }

    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    // Extend the route.
    String[] routeArray = new String[route.length + 1];
    routeArray[0] = getElementName();
    System.arraycopy(route, 0, routeArray, 1, route.length);

    // Search for match.
    positionList = getDocumentPositions(routeArray, -1, false, true);
    // No matches found.
    if (positionList.isEmpty())
    {
      changed = false;
    }
    else
    {
      int[] positions = positionList.get(0);

      // Remove the match.
      if (sourceDocument == null)
      {
        removeRoutesPositions(positions[0], positions[1]);
        removeStringsPositions(positions[2], positions[3]);

        changed = true;
      }
      // Replace the old parts with the new ones.
      else
      {
        // The source arrays are copied in by value, so the source stays unchanged.
        replaceRoutesPositions(positions[0], positions[1],
            sourceDocument.routes);

        replaceStringsPositions(positions[2], positions[3],
            sourceDocument.strings);

        changed = true;
      }
    }

    return changed;
  }

  
  /**
   * Applies the documents to the matches in order. A null entry removes its match, and documents
   * or matches left over after the shorter list runs out are ignored.
   */
  public void setDocuments(List<IParserDocument> result,
                           String... route)
  {
    if (result == null)
    {
      throw new IllegalArgumentException(
          "Argument 'documents' must not be null.");
    }
    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int nrOfDocuments = result.size();
    int expressionLength = route.length;
    String[] completeExpression = new String[expressionLength + 1];
    completeExpression[0] = this.getElementName();
    System.arraycopy(route, 0, completeExpression, 1,
        expressionLength);

    List<int[]> positionList = getDocumentPositions(completeExpression,
        -1, false, true);

    int manipulationIndex = 0;
    int offsetRoute = 0;
    int offsetChar = 0;
    // The backups allow the state before this call to be restored if an invalid entry turns up
    // partway through.
    int[] routeBackup = this.routes.clone();
    String[] stringBackup = this.strings.clone();

    // Process all document matches.
    for (int[] positions : positionList)
    {
      // No more documents for possible insertion.
      if (manipulationIndex == nrOfDocuments)
      {
        break;
      }

      // Get the desired document.
      IParserDocument document = result.get(manipulationIndex++);

      // Get the match positions.
      int routeBeginning = positions[0];
      int beginningOfString = positions[1];
      int stringBeginning = positions[2];
      int stringEnding = positions[3];

      // Do removal.
      if (document == null)
      {
        // The earlier removals and replacements shifted these positions, so the offsets are added
        // back.
        removeRoutesPositions(routeBeginning + offsetRoute,
            beginningOfString + offsetRoute);
        removeStringsPositions(stringBeginning + offsetChar,
            stringEnding + offsetChar);

        offsetChar -= stringEnding - stringBeginning + 1;
        offsetRoute -= beginningOfString - routeBeginning + 1;
      }
      // Do changes.
      else if (document instanceof ParserDocument)
      {
        // Do replacements.
        ParserDocument matchedDocument = (ParserDocument) document;
        int change = replaceRoutesPositions(routeBeginning
            + offsetRoute, beginningOfString + offsetRoute,
            matchedDocument.routes);
        // The length change of each replacement moves the matches that follow.
        offsetRoute += change;

        change = replaceStringsPositions(stringBeginning + offsetChar,
            stringEnding + offsetChar, matchedDocument.strings);
        offsetChar += change;
      }
      // Invalid argument type.
      else
      {
        // Changes already made are rolled back before the exception.
        this.routes = routeBackup;
        this.strings = stringBackup;
        throw new IllegalArgumentException(
            "Argument 'documents' must contain only "
                + ParserDocument.class.getSimpleName()
                + " objects.");
      }
    }
  }

  
  /**
   * Renames the first element matching the route by rewriting its opening and closing identifiers.
   * The new name is added to nameMap if missing.
   */
  public void setElementName(String value, 
                             String... route)
  {
    if (value == null)
    {
      throw new IllegalArgumentException(
          "Argument 'name' must not be null.");
    }

    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    int i = 1;

    int len = route.length;
    String[] path = new String[len + 1];
    path[0] = this.getElementName();
    System.arraycopy(route, 0, path, i, len);

    // Attributes are skipped, so this can only rename elements.
    List<int[]> positionList = getDocumentPositions(path, 1, false, true);

    if (!positionList.isEmpty())
    {
      int nameId = getNameId(value, false, true);
      int[] positions = positionList.get(0);

      // Change the element according to the string.
      routes[positions[0]] = nameId;
      routes[positions[1]] = nameId * -1;
    }
  }

  /**
   * Sets the first string matching the route; null is stored as an empty string.
   *
   * @param value
   *          The value to set.
   * @param route
   *          A route to be used for searching combined with the element name.
   */
  protected void setString(String value, 
                           String... route)
  {
    // The route must already include this element's name and the final slot marker.
    List<Integer> positionList = getStringPositions(route, 1, false, false);
    // Change the string according to the position.
    if (!positionList.isEmpty())
    {
      strings[positionList.get(0)] = value == null ? "" : value;
    }
  }

  /**
   * Sets the strings matching the route in order, as far as values are given.
   * Null values are stored as empty strings.
   * 
   * @param values
   *          The values to set.
   * @param route
   *          The route combined with the element name.
   */
  protected void setStrings(List<String> values, 
                            String... route)
  {
    List<Integer> positionList = getStringPositions(route, -1, false, false);

    int counter = 0;
    // An empty values list would fail on the first get. Callers only reject null.
    int listLen = values.size();
    for (int i : positionList)
    {
      String newString = values.get(counter);
      strings[i] = newString == null ? "" : newString;
      counter++;
      // The loop stops once every value has been used.
      if (counter == listLen)
      {
        break;
      }
    }
  }

  /**
   * Sets the first value matching the route, if there is one.
   * 
   * @param value
   *          The value of the field or row/column to set.
   * @param route
   *          The route of the field or row from the root node.
   */
  public void setValue(String value, String... route)
  {
    if (route == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }

    // The path is [this element, route..., VALUE_STRING].
    String[] path = new String[route.length + 2];
    System.arraycopy(route, 0, path, 1, route.length);
    path[0] = this.getElementName();
    path[path.length - 1] = VALUE_STRING;

    this.setString(value, path);

  }

  
  public void setValues(List<String> values,
                        String... aroute)
  {
    if (values == null)
    {
      throw new IllegalArgumentException("Argument 'values' must not be null.");
    }
    if (aroute == null)
    {
      throw new IllegalArgumentException(
          "Argument 'route' must not be null.");
    }
    // The route gets this element's name in front and the value marker at the end.
    String[] routeArray = new String[aroute.length + 2];
    System.arraycopy(aroute, 0, routeArray, 1, aroute.length);
    routeArray[0] = this.getElementName();
    routeArray[routeArray.length - 1] = VALUE_STRING;

    setStrings(values, routeArray);
  }

  
  /**
   * Writes the document as XML with an XML declaration. Strings are entity-encoded, and the
   * prefixMapping namespaces are declared on the first element.
   */
  public String toXMLString()
  {
    StringBuffer sb = new StringBuffer();
    // A start tag has been written but not yet closed with '>'.
    boolean tagOpen = false;
    // The current element is written as an attribute of the open tag.
    boolean inAttribute = false;
    int routeIndex = 0;
    int stringIndex = 0;
    String[] tempValues;
    sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    for (int curRoute : this.routes)
    {
      // Text value: an open start tag is closed first, then the encoded string is written.
      if (curRoute == 1)
      {
        if (tagOpen)
        {
          sb.append(">");
          tagOpen = false;
          inAttribute = false;
        }

        tempValues = new String[strings.length + 1];
        System.arraycopy(this.strings, 0, tempValues, 0,
            strings.length);

        tempValues[stringIndex] = this.getXMLEncodedString(tempValues[stringIndex]);
        sb.append(tempValues[stringIndex]);
        stringIndex++;
      }
      else if (curRoute == 2)
      {
        sb.append("=\"");
        sb.append(this.getXMLEncodedString(strings[stringIndex]));
        stringIndex++;
        sb.append("\"");
      }
      else if (curRoute > 0)
      {
        // An element directly followed by ATTRIBUTE_ID is an attribute of the open tag, not a
        // child tag.
        if (this.routes[routeIndex + 1] == 2)
        {
          sb.append(" ");
          sb.append(nameMap.get(curRoute));
          inAttribute = true;
        }
        else
        {
          // A new child closes the parent's start tag first.
          if (tagOpen)
          {
            sb.append(">\n");
          }

          sb.append("<");
          sb.append(nameMap.get(curRoute));
          // The namespace declarations go on the root element.
          if (routeIndex == 0)
          {
            for (Entry<String, String> entry : prefixMapping.entrySet())
            {
              sb.append(" xmlns:");
              sb.append(entry.getValue());
              sb.append("=\"");
              sb.append(entry.getKey());
              sb.append("\"");
            }
          }
          tagOpen = true;
          inAttribute = false;
        }
      }
      else if (curRoute < 0)
      {
        // The closing entry of an attribute only ends attribute mode and writes no end tag.
        if (!inAttribute)
        {
          if (tagOpen)
          {
            sb.append(">");
            tagOpen = false;
          }
          sb.append("</");
          sb.append(nameMap.get(curRoute * -1));
          sb.append(">");
          sb.append("\n");
        }
        else
        {
          inAttribute = false;
        }
      }
      routeIndex++;
    }

    return sb.toString();
  }

 
  public void write(BufferedWriter writer) throws PersistenceException
  {
    String string;

    try
    {
      // Every number is written as text on its own line, matching what read parses.
      writer.write(Integer.toString(this.routes.length));
      writer.newLine();
      for (int curRoute : this.routes)
      {
        writer.write(Integer.toString(curRoute));
        writer.newLine();
      }

      writer.write(Integer.toString(this.strings.length));
      writer.newLine();
      for (String string2 : this.strings)
      {
        string = string2;
        // Line breaks are dropped, because read takes each string as exactly one line.
        if (string.contains("\n"))
        {
          string = string.replace("\n", "");
        }
        writer.write(string);
        writer.newLine();
      }

      // A missing map is written as a count of 0, which read turns back into an absent map.
      if (this.extensions == null)
      {
        writer.write(Integer.toString(0));
        writer.newLine();
      }
      else
      {
        writer.write(Integer.toString(extensions.size()));
        writer.newLine();
        for (Entry<String, String> entry : extensions.entrySet())
        {
          writer.write(entry.getKey());
          writer.newLine();
          // A null value is written as an empty line, which read turns into "".
          writer.write(entry.getValue() == null ? "" : entry.getValue());
          writer.newLine();
        }
      }
    }
    catch (IOException e)
    {
      throw new PersistenceException(254004,
          "Writing document has failed.", e);
    }
  }
 

  /**
   * Field order must match readExternal: isJson, isComplexEntity, routes, the string count and
   * strings, then extensions.
   */
  public void writeExternal(ObjectOutput output) throws IOException
  {
    // write isJson
    output.writeBoolean(this.isJson);

    // write isComplexEntity
    output.writeBoolean(this.isComplexEntity);

    // write the route and strings
    output.writeObject(this.routes);

    // Null strings are written as a count of 0. readExternal then builds an empty array.
    if (strings != null)
    {
      int length = strings.length;
      output.writeInt(length);
      for (int i = 0; i < length; i++)
      {
        // writeUTF throws NullPointerException on a null element.
        output.writeUTF(strings[i]);
      }
    }
    else
    {
      output.writeInt(0);
    }

    // write extensions
    output.writeObject(extensions);
    output.flush();
  }
}
