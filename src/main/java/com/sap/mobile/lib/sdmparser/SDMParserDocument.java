/*
 * Holds an XML-like element tree as two flat arrays and reads or edits it by name paths. In
 * routes, a positive entry opens an element and is its id in the static nameMap, the matching
 * negative entry closes it, and the markers 1 and 2 stand for a text value or an attribute value,
 * each taking the next unused entry of strings; an attribute is stored as the triple name, 2,
 * minus name. Every getter, setter, put and remove builds a path that starts with the root's own
 * name, resolves it through getStringPositions or getDocumentPositions, and then reads, overwrites
 * or splices both arrays together, so that the number of markers before any route position always
 * equals the index of the next string. The name table and prefix map are static and shared by all
 * instances, so documents saved with write must be read back against the same nameMap, restored
 * through readNameMap or setNameMap. toXMLString renders the arrays as XML text, and write and
 * read use a line-based form of the same arrays.
 */
package com.sap.mobile.lib.sdmparser;

import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;
import com.sap.mobile.lib.supportability.BoundedBufferedReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class SDMParserDocument
	implements ISDMParserDocument
{
	private static final long serialVersionUID = 1L;
	/**
	 * Marker for an attribute value; it equals the nameMap index of ATTRIBUTE_STRING, so a path
	 * step of ATTRIBUTE_STRING matched by name lands exactly on this marker.
	 */
	static final transient int ATTRIBUTE_ID = 2;
	/**
	 * Marker for an element's text value; it equals the nameMap index of VALUE_STRING, which lets
	 * a path step of VALUE_STRING match it by name.
	 */
	static final transient int VALUE_ID = 1;
	static final transient String ATTRIBUTE_STRING="\"";
	static final transient String VALUE_STRING = "\'";
	/**
	 * Wildcard path step: isMatched accepts any name for it, and the matchers record it as 0 so
	 * that later siblings at the same depth also match any entry.
	 */
	static final transient String ANY_STRING = "\\";
	protected static final String URL_PROTOCOL_PREFIX = "://";

	/**
	 * Maps namespace URI to prefix; toXMLString writes one xmlns declaration per entry on the root
	 * tag, and readNameMap or setPrefixMapping replace the whole map for all documents.
	 */
	static transient Map<String, String> prefixMapping = new HashMap<String, String>();
	static {
		prefixMapping.put("http://www.w3.org/2007/app", "app"); //$NON-NLS-1$ //$NON-NLS-2$
		prefixMapping.put("http://www.w3.org/2005/Atom", "atom"); //$NON-NLS-1$ //$NON-NLS-2$
		prefixMapping.put(
				"http://schemas.microsoft.com/ado/2007/08/dataservices", "d"); //$NON-NLS-1$ //$NON-NLS-2$
		prefixMapping.put("http://schemas.microsoft.com/ado/2007/06/edmx",
				"edmx"); //$NON-NLS-1$ //$NON-NLS-2$
		prefixMapping
				.put("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "m"); //$NON-NLS-1$ //$NON-NLS-2$
		prefixMapping.put("http://www.sap.com/Protocols/SAPData", "sap"); //$NON-NLS-1$ //$NON-NLS-2$
		prefixMapping.put("http://www.sap.com/Protocols/SAPData/GenericPlayer",
				"gp"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * The index in this list is the id stored in routes. Slot 0 is null (the id getNameId returns
	 * for an unknown name when it may not create one), and slots 1 and 2 hold the marker names so
	 * that ids 1 and 2 resolve to them. The list is shared and grows whenever any document
	 * registers a new name.
	 */
	static transient List<String> nameMap = new ArrayList<String>();
	static {
		nameMap.add(null);
		nameMap.add(VALUE_STRING);
		nameMap.add(ATTRIBUTE_STRING);
	}

	boolean isJson = false;
	boolean isComplexEntity = false;
	/**
	 * Pre-order walk of the tree: each positive id has its negated id later at the same nesting,
	 * while markers 1 and 2 have no closing entry.
	 */
	protected int[] routes;
	/**
	 * One entry per marker in routes, in the same order, so the n-th marker's text is strings[n].
	 */
	protected String[] strings;

   	/**
   	 * Optional key/value data, null until putExtension or read creates it; write saves it after
   	 * the strings.
   	 */
   	protected Map<String, String> extensions;


	/**
	 * The default root is named "ROOT", the first step getFunctionImportComplexPropertyValue
	 * searches for.
	 */
	SDMParserDocument() {this("ROOT");}

	/**
	 * Clones both arrays so later edits to one document never show in the other; isJson,
	 * isComplexEntity and extensions are not carried over and keep their defaults.
	 */
	public SDMParserDocument(SDMParserDocument document)
	{
		if (document==null) throw new IllegalArgumentException("Argument 'document' must not be null.");
		this.routes = (int[])document.routes.clone();
		this.strings = (String[])document.strings.clone();
	}

	public SDMParserDocument(String elementName)
	{
		if (elementName==null) throw new IllegalArgumentException("Argument 'name' must not be null.");
		// Registers the name in the shared nameMap if it is new; an id of 7 gives the empty tree
		// {7, -7} with no strings.
		int i = getNameId(elementName, false, true);
		routes = new int[] { i, i * -1 };
		strings = new String[0];
	}
	
	/**
	 * Creates an empty document with the given root element name.
	 */
	protected SDMParserDocument(String name, boolean isJson) {
		this.isJson = isJson;
		
		if (name==null) throw new IllegalArgumentException("Argument 'name' must not be null.");
		
		int i = getNameId(name, false, true);
		routes = new int[] { i, i * -1 };
		strings = new String[0];
	}

	SDMParserDocument(boolean isComplexEntity){
		this();
		this.isComplexEntity = isComplexEntity;
	}

	/**
	 * Keeps the given arrays without copying; the query methods pass freshly copied slices here,
	 * so the new document doesn't share storage with its source.
	 */
	protected SDMParserDocument(int[] routes, String[] strings)
	{
		if (routes==null) throw new IllegalArgumentException("Argument 'routes' must not be null.");
		if (strings==null) throw new IllegalArgumentException("Argument 'values' must not be null.");
		this.routes = routes;
		this.strings = strings;
	}

	/**
	 * Names the entry right after the root's opening; on an empty root routes[1] is the negative
	 * close, and List.get then throws IndexOutOfBoundsException.
	 */
	private String getFunctionName() {
		return nameMap.get(routes[1]);
	}

	/**
	 * Scans from the newest id down and returns the first exact, case-sensitive match. Duplicate
	 * names therefore resolve to the highest id. Slot 0 never matches because equals(null) is
	 * false.
	 */
	static int getNameId(String elementName, boolean ignorePrefix, boolean create) {
		for (int i=(nameMap.size()-1); i>=0; i--) {
			String o = nameMap.get(i);
			if (elementName.equals(o)) return i;
		}
		// For a name without a prefix, accepts an entry whose text after its first ':' equals the
		// name, so "Name" can resolve to "d:Name"; entries ending in ':' are ignored. The first
		// such entry found scanning downward is returned.
		if (ignorePrefix && elementName.indexOf(':') < 0) {
			// Possibly missing edm prefix.
			for (int i=(nameMap.size()-1), id=-1; i>0; i--){
				String o = nameMap.get(i);
				int p = o.indexOf(':');
				if (p>=0 && o.length() != p+1) {
					if (elementName.equals(o.substring(p+1))) {
						if (id>-1)
							throw new IllegalArgumentException(elementName + " is + ambigous; it can be matched with several prefixes.");
						id = i;
					}
					if (id > -1) return id;
				}
			}
		}
		// With create, the name is appended and gets the next id; without it, 0 means not found,
		// which as nameMap.get(0) is null.
		if (create) {
			nameMap.add(elementName);
			return nameMap.size()-1;
		} else
			return 0;
	}

	/**
	 * Returns the live shared list; changes through it affect every document.
	 */
	public static List<String> getNameMap() { return nameMap; }

	public static String getPrefix(String uri) {
		return prefixMapping.get(uri);
	}

	public static Map<String, String> getPrefixMapping() {return prefixMapping;}

	/**
	 * Ampersands are replaced first so that the '&' of the entities added afterwards is not
	 * escaped a second time.
	 */
	private String getXMLEncodedString(String str) {
		String result = str;
		if (result.contains("&")) result = result.replaceAll("&", "&"+"amp;");
		if (result.contains(" \" ")) result = result.replaceAll("\"", "&"+"quot;");
		if (result.contains("<")) result = result.replaceAll("<", "&"+"lt;");
		if (result.contains(">")) result = result.replaceAll(">", "&"+"gt;");
		if (result.contains("'")) result = result.replaceAll("'", "&"+"apos;");
		return result;
	}

	/**
	 * Expects the format writeNameMap produces: a single character whose code is the prefix count,
	 * then URI and prefix lines in pairs, then one name per line until end of input.
	 */
	public static void readNameMap(BufferedReader reader) throws IOException {
		reader = new BoundedBufferedReader(reader);
		prefixMapping = new HashMap<String, String>();

		// read() returns one character code, matching writeNameMap's writer.write(int); -1 at end
		// of input skips the loop.
		for (int i=reader.read() ; i>0; i--) {
			String key  = reader.readLine();
			String value  = reader.readLine();
			prefixMapping.put(key, value);
		}

		// Rebuilds the three reserved slots and then appends names in file order, so they get ids
		// 3, 4, … exactly as writeNameMap listed them and ids already stored in routes keep their
		// meaning.
		nameMap = new ArrayList<String>();
		nameMap.add(null);
		nameMap.add(VALUE_STRING);
		nameMap.add(ATTRIBUTE_STRING);
		String str = reader.readLine();
		while (str != null) {
			nameMap.add(str);
			str = reader.readLine();
		}
	}

	/**
	 * Resolves url, adding base URL if necessary
	 */
	public static String resolveUrl(String baseUrl, String url) {
		String protocolPrefix = URL_PROTOCOL_PREFIX;
		// A blank base, or a url that already contains "://", leaves url unchanged; url must not
		// be null when baseUrl is non-blank, since contains is called on it.
		if ((baseUrl == null) || (baseUrl.trim().length()==0) || url.contains(protocolPrefix))
			return url;
		String result = baseUrl;
		if (!result.endsWith("/")) result=result+"/";
		if (!url.startsWith("/")) return result + url;

		int index=result.indexOf(protocolPrefix);
		index=result.indexOf('/', index > -1 ? (index + protocolPrefix.length()) : 0);
		if (index==result.length()-1)
			return result.substring(0,index) + url;
		return result.substring(0,index) + url;
	}

	public static void setNameMap(List<String> nameMap)
	{
		SDMParserDocument.nameMap = nameMap;
	}
	public static void setPrefixMapping(Map<String, String> prefixMapping)
	{
		SDMParserDocument.prefixMapping = prefixMapping;
	}
	public static void writeNameMap(BufferedWriter writer) throws IOException {
		// writer.write(int) writes one character whose code is the count, which readNameMap reads
		// back with read().
		writer.write(prefixMapping.size());
		for (Map.Entry<String,String> entry : prefixMapping.entrySet()){
			writer.write(entry.getKey());
			writer.write('\n');
			writer.write(entry.getValue());
			writer.write('\n');
		}
		// Starts at 3 because slots 0–2 are rebuilt by readNameMap rather than stored.
		for (int i=3; i<nameMap.size(); i++) {
			Object name = nameMap.get(i);
			writer.write(name.toString());
			writer.write('\n');
		}
	}

	@Override
	public SDMParserDocument clone() {
		// The copy gets its own arrays, but the flags and extensions are not copied.
		return new SDMParserDocument((int[])routes.clone(), (String[])strings.clone());
	}
	/**
	 * Returns the first attribute value at route under the root, or null; for a root "entry",
	 * getAttribute("link", "href") searches [entry, link, href, ATTRIBUTE_STRING] and
	 * getAttribute("id") reads the root's own attribute "id".
	 */
	public String getAttribute(String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+2];
		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();
		r[len+1] = ATTRIBUTE_STRING;
		List<Integer> positions = getStringPositions(r, 1, false, false);

		return positions.isEmpty() ? null : strings[positions.get(0)];
	}

	public List<String> getAttributes(String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		List<String> result;

		int len = route.length;
		// An empty route returns the values of all attributes on the root itself.
		if (len==0)
			result = getChildAttributes();
		else
		{
			String[] r = new String[len+2];
			System.arraycopy(route, 0, r, 1, len);
			r[0] = getElementName();
			r[len+1] = ATTRIBUTE_STRING;
			// -1 means no limit, so every matching attribute contributes its value in document
			// order.
			List<Integer> positions = getStringPositions(r, -1, false, false);

			result = new ArrayList<String>();
			for (int position : positions)
				result.add(strings[position]);
		}

		return result;
	}

	/**
	 * Returns the offset from start to the first position after the element's attributes: 1 for
	 * the opening entry plus 3 per attribute triple seen, stopping at a value marker or at two
	 * consecutive openings. Example: routes {5, 7, 2, -7, 1, -5} with start 0 and end 5 gives 4,
	 * so inserts go between the attribute and the value marker.
	 */
	protected int getAttributesEndPosition(int[] routes, int start, int end){
		int count = 1;
		boolean isPreviousServing = false;
		for (int i=start+1; i<end; i++) {
			int routeId = routes[i];
			if (ATTRIBUTE_ID == routeId) {
				count += 3;
				i+=2;
			} else if (VALUE_ID == routeId) { //value text exists?
				break;
			} else if (routeId > 0) { // serving?
				// If preceding node is also serving, it has no content.
				// Therefore "stop" procedure of finding next attributes.
				if (isPreviousServing){
					break;
				}
				isPreviousServing = true;
			}
			if (routeId < 0){
				isPreviousServing = false;
			}
		}
		return count;
	}


	/**
	 * The wildcard then marker path reaches attribute triples directly inside the element at
	 * route. withNames makes each hit add the attribute's name id before its string index, so the
	 * list is read in pairs. The LinkedHashMap keeps document order, and a repeated name keeps the
	 * later value.
	 */
	public Map<String,String> getChildAttributeMap(String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+3];

		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();
		r[len+1] = ANY_STRING;
		r[len+2] = ATTRIBUTE_STRING;
		List<Integer> positions = getStringPositions(r, -1, true, false);
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (int i=0, ii=positions.size(); i<ii; ){
			String name = nameMap.get(positions.get(i++));
			String value = strings[positions.get(i++)];
			result.put(name, value);
		}
		return result;
	}

	/**
	 * Returns the values of all attributes directly on the element at route; an attribute of a
	 * deeper child doesn't match because its name is compared against ATTRIBUTE_STRING and fails.
	 */
	public List<String> getChildAttributes(String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+3];
		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();
		r[len+1] = ANY_STRING;
		r[len+2] = ATTRIBUTE_STRING;
		List<Integer> positions = getStringPositions(r, -1, false, false);

		List<String> result = new ArrayList<String>();
		for (int position : positions)
			result.add(strings[position]);

		return result;
	}

	public List<ISDMParserDocument> getChildDocuments(String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+2];
		r[0] = getElementName();
		System.arraycopy(route, 0, r, 1, len);
		r[len+1] = ANY_STRING;
		// skipAttributeDocuments excludes attribute triples, so only real child elements come
		// back.
		List<int[]> positions = getDocumentPositions(r, -1, false, true);
		List<ISDMParserDocument> result = new ArrayList<ISDMParserDocument>();
		for (int[] position : positions)
		{
			// Each position is {first route, last route, first string, last string}, all
			// inclusive; an element with no strings has last string = first − 1, which makes the
			// copied length 0.
			int i = position[3]-position[2]+1;
			String[] values = new String[i];
			System.arraycopy(strings, position[2], values, 0, i);

			int i1 = position[1]-position[0]+1;
			int[] routes1 = new int[i1];
			System.arraycopy(routes, position[0], routes1, 0, i1);

			result.add(new SDMParserDocument(routes1, values));
		}

		return result;
	}

	public List<ISDMParserDocument> getChildDocumentsWithAttribute(String attributeName, String attributeValue,  boolean returnIfAttributeDoesntExist, String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");
		if (attributeName==null) throw new IllegalArgumentException("Argument 'fieldName' must not be null.");
		if (attributeValue==null) throw new IllegalArgumentException("Argument 'fieldValue' must not be null.");

		List<ISDMParserDocument> result = getChildDocuments(route);
		for (int i=0, i1=result.size(); i<i1; i++)
		{
			ISDMParserDocument d = result.get(i);
			String s = d.getAttribute(attributeName);
			// A child is dropped unless its attribute equals attributeValue, or, with
			// returnIfAttributeDoesntExist, the attribute is missing (null).
			if (!attributeValue.equals(s) && (!returnIfAttributeDoesntExist || s != null)) {
				// Stepping i back and shrinking the bound keeps the scan in place after the list
				// shifts left.
				result.remove(i--);
				i1--;
			}
		}

		return result;
	}

	public List<ISDMParserDocument> getChildDocumentsWithAttribute(String fieldName, String fieldValue, String... route) {
		return getChildDocumentsWithAttribute(fieldName, fieldValue, false, route);
	}

	/**
	 * An empty route returns this very instance, not a copy; a non-empty route returns a copy of
	 * the first match or null.
	 */
	public SDMParserDocument getDocument(String... route) {
		SDMParserDocument result = this;
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		if (len!=0){
			String[] r = new String[len+1];
			r[0] = getElementName();
			System.arraycopy(route, 0, r, 1, len);

			List<int[]> positions = getDocumentPositions(r, 1, false, true);
			if (positions.isEmpty())
				result = null;
			else{
				int[] position = positions.get(0);
				int i = position[3]-position[2]+1;
				String[] values = new String[i];
				System.arraycopy(strings, position[2], values, 0, i);

				int i1 = position[1]-position[0]+1;
				int[] routes1 = new int[i1];
				System.arraycopy(routes, position[0], routes1, 0, i1);
				result = new SDMParserDocument(routes1, values);
			}
		}
		return result;
	}

	/**
	 * Finds every element whose path from the root matches path step by step and returns its
	 * {route start, route end, string start, string end}. Elements that don't match are skipped
	 * whole, counting their markers so string indexes stay right. limit stops after that many hits
	 * (−1 for all). fillReserved appends {deepest path depth matched}, which the put methods use
	 * to see how much of the path exists.
	 */
	protected List<int[]> getDocumentPositions(String[] path, int limit, boolean fillReserved, boolean skipAttributeDocuments) {
		List<int[]> result = new ArrayList<int[]>();

		int pathLen = path.length;
		if (pathLen==0)
		{
			result.add(new int[]{ 0, routes.length-1, 0, strings.length-1 });
			if (fillReserved)
				result.add(new int[]{ 0 });
		}
		else
		{
			// matchedPath remembers, per depth, the id first matched there (0 for a wildcard);
			// reserved is the close entry that ends the element entered at the current depth.
			int[] matchedPath = new int[pathLen];
			int matchedPathIdx = 0;
			int pathIdx = -1;
			// docRouteReserved nonzero means a subtree is being skipped until that negative entry;
			// docRouteStartPosition not −1 means the skipped subtree is a hit being captured.
			int docRouteSP = -1;
			int docRouteStrCount = 0;
			int docRoutePathIdx = 0;
			int docRouteStartPosition = -1;
			int docRouteReserved = 0;
			int docRouteReservedLevel = 0;
			int reserved = -1;
			for (int i=0, ii=routes.length; i<ii; i++)
			{
				int r = routes[i];
				// A nested element with the same id as the one being skipped raises the level, so
				// its own close isn't taken for the outer close.
				if (docRouteReserved != 0 && r == (docRouteReserved * -1) )
				{
					docRouteReservedLevel++;
				}
				else if (docRouteReserved != 0 && r!= docRouteReserved)
				{
					// Markers inside a skipped subtree still count, keeping docRouteStrCount equal
					// to the number of strings before i.
					if(r == SDMParserDocument.ATTRIBUTE_ID || r == SDMParserDocument.VALUE_ID)
						docRouteStrCount++;
				}
				else if (docRouteReserved != 0)
				{
					if (docRouteReservedLevel > 0)
						docRouteReservedLevel--;
					else if (docRouteStartPosition != -1)
					{
						// With skipAttributeDocuments, a hit whose second entry is the attribute
						// marker is an attribute triple and is not reported.
						if (!skipAttributeDocuments || routes[docRouteStartPosition+1] != SDMParserDocument.ATTRIBUTE_ID)
						{
							result.add(new int[]{ docRouteStartPosition, i, docRouteSP, docRouteStrCount-1 });
							// Stops as soon as limit hits are collected; −1 never equals a size,
							// so it means no limit.
							if (limit == result.size())
							{
								if (fillReserved) result.add(new int[]{ matchedPathIdx });
								return result;
							}
						}
						docRouteReserved = 0; docRouteStartPosition = -1; docRouteSP = -1;
					}
					else
					{
						// The skipped non-matching element has ended, and normal matching resumes
						// at the same depth.
						docRouteReserved = 0;
						if(r == SDMParserDocument.ATTRIBUTE_ID || r == SDMParserDocument.VALUE_ID)
							docRouteStrCount++;
					}
				}
				else if (r == reserved)
				{
					// The root's own close ends the scan, since nothing outside the root can
					// match.
					if (docRoutePathIdx==0)
					{
						if (fillReserved) result.add(new int[]{ matchedPathIdx });
						return result;
					}
					docRoutePathIdx--;
					pathIdx = matchedPath[docRoutePathIdx];
					// Steps up one level and watches for the parent's close, rebuilt from the id
					// remembered in matchedPath.
					reserved = docRoutePathIdx!=0 ? matchedPath[docRoutePathIdx-1] * -1 : -1;
				}
				else if (pathIdx == 0 && r > -1 || pathIdx == r || pathIdx<0 && isMatched(nameMap.get(r), path[docRoutePathIdx]))
				{
					if (matchedPathIdx < docRoutePathIdx)
					{
						matchedPath[docRoutePathIdx] = ANY_STRING.equals(path[docRoutePathIdx]) ? 0 : r;
						matchedPathIdx = docRoutePathIdx;
					}

					// The last step is reached: capture begins here, and the subtree is skipped to
					// its close, where it is recorded.
					if (docRoutePathIdx == pathLen-1)
					{
						docRouteReserved = r * -1;
						docRouteStartPosition = i;
						docRouteSP = docRouteStrCount;
					}
					else
					{
						// An inner step matched: descend and remember this element's close so the
						// walk can step back up.
						reserved = r * -1;
						docRoutePathIdx++;
						if (docRoutePathIdx>matchedPathIdx) pathIdx = -1;
						else pathIdx = matchedPath[docRoutePathIdx];
					}
				}
				else
				{
					// Markers have no close and only count; any other non-matching entry starts
					// skipping its whole subtree.
					if(r == SDMParserDocument.ATTRIBUTE_ID || r == SDMParserDocument.VALUE_ID)
						docRouteStrCount++;
					else
						docRouteReserved = r * -1;
				}
			}
			// Reached only when the scan runs past the end of routes without meeting the root's
			// close.
			if (fillReserved) result.add(new int[]{ matchedPathIdx });
		}

		return result;
	}

	public ISDMParserDocument getDocumentWithAttribute(String attributeName, String attributeValue,  boolean returnIfAttributeDoesntExist, String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");
		if (attributeName==null) throw new IllegalArgumentException("Argument 'fieldName' must not be null.");
		if (attributeValue==null) throw new IllegalArgumentException("Argument 'fieldValue' must not be null.");

		ISDMParserDocument result = null;

		// Takes the first of the filtered list, so every match is still built and filtered before
		// one is returned.
		List<ISDMParserDocument> docList = getDocumentsWithAttribute(attributeName, attributeValue, returnIfAttributeDoesntExist, route);
		if(docList.isEmpty() == false)
		{
			result = docList.get(0);
		}

		return result;
	}

	@Override
	public ISDMParserDocument getDocumentWithAttribute(String fieldName, String fieldValue, String... route) {
		return getDocumentWithAttribute(fieldName, fieldValue, false, route);
	}

	@Override
	public List<ISDMParserDocument> getDocuments(String... route) {
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		List<ISDMParserDocument> result;
		int len = route.length;
		if (len==0)
			result = getChildDocuments();
		else
		{
			String[] r = new String[len+1];
			r[0] = getElementName();
			System.arraycopy(route, 0, r, 1, len);

			List<int[]> positions = getDocumentPositions(r, -1, false, true);
			result = new ArrayList<ISDMParserDocument>();
			for (int[] position : positions)
			{
				int i = position[3]-position[2]+1;
				String[] values = new String[i];
				System.arraycopy(strings, position[2], values, 0, i);

				int i1 = position[1]-position[0]+1;
				int[] routes1 = new int[i1];
				System.arraycopy(routes, position[0], routes1, 0, i1);

				result.add(new SDMParserDocument(routes1, values));
			}
		}
		return result;
	}

	@Override
	public List<ISDMParserDocument> getDocumentsWithAttribute(String attributeName, String attributeValue, boolean returnIfAttributeDoesntExist, String... route) {
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");
		if (attributeName==null) throw new IllegalArgumentException("Argument 'fieldName' must not be null.");
		if (attributeValue==null) throw new IllegalArgumentException("Argument 'fieldValue' must not be null.");


		List<ISDMParserDocument> result = getDocuments(route);
		for (int i=0, i1=result.size(); i<i1; i++) {
			ISDMParserDocument d = result.get(i);
			String s = d.getAttribute(attributeName);
			if (!attributeValue.equals(s)) {
				if (!returnIfAttributeDoesntExist || s != null) {
					result.remove(i--);
					i1--;
				}
			}
		}
		return result;
	}

	@Override
	public List<ISDMParserDocument> getDocumentsWithAttribute(String fieldName, String fieldValue, String... route) {
		return getDocumentsWithAttribute(fieldName, fieldValue, false, route);
	}


	/**
	 * The root is always routes[0], so its id names the whole document.
	 */
	public String getElementName() {return nameMap.get(routes[0]);}

	/**
	 * Returns the extension stored under the given key, or null.
	 */
	public String getExtension(String key) {
		return extensions == null ? null : extensions.get(key);
	}

	/**
	 * Searches ROOT, then the first child's name, then route and a value marker, so it reads the
	 * first text value below the root's first child; getFunctionName throws if the root is empty.
	 */
	public String getFunctionImportComplexPropertyValue(String... route) {
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+3];
		System.arraycopy(route, 0, r, 2, len);
		r[0] = "ROOT";
		r[1] = getFunctionName();
		r[len+2] = VALUE_STRING;
		List<Integer> positions = getStringPositions(r, 1, false, false);

		return positions.isEmpty() ? null : strings[positions.get(0)];
	}

	public String getPrefixForUri(String uri) {
		return prefixMapping.get(uri);
	}

	/*
	 * -1 Close
	 * 0 Continuator node to allow match of relative paths
	 * 1 Element Value
	 * 2 Element Attibute Value
	 */
	protected List<Integer> getStringPositions(String[] path, int limit, boolean withNames, boolean fillReserved) {
		// Walks routes like getDocumentPositions, but the path ends in a marker name, or in
		// ANY_STRING followed by one, and each hit yields the index in strings of that marker.
		List<Integer> result = new ArrayList<Integer>();

		// every match adds a name id and a string position
		if (withNames) limit*=2;

		int pathLen = path.length;
		int[] matchedPath = new int[pathLen];
		int matchedPathIdx = -1;
		int pathIdx = -1;
		int docRoutePathIdx = 0;
		int docRouteReserved = 0;
		int docRouteReservedLevel = 0;
		int reserved = -1;
		int stringPos = 0;
		for (int i=0, ii=routes.length; i<ii; i++)
		{
			int r = routes[i];
			if (docRouteReserved != 0 && r == (docRouteReserved * -1) )
			{
				docRouteReservedLevel++;
			}
			else if (docRouteReserved != 0 && r!= docRouteReserved)
			{
				if(r == SDMParserDocument.ATTRIBUTE_ID || r == SDMParserDocument.VALUE_ID)
					stringPos++;
			}
			else if (docRouteReserved != 0)
			{
				if (docRouteReservedLevel > 0)
					docRouteReservedLevel--;
				else
				{
					if(r == SDMParserDocument.ATTRIBUTE_ID || r == SDMParserDocument.VALUE_ID)
						stringPos++;
					docRouteReserved = 0;
				}
			}
			else if (r == reserved)
			{
				if (docRoutePathIdx==0)
				{
					if (fillReserved) result.add(matchedPathIdx);
					return result;
				}
				docRoutePathIdx--;
				pathIdx = matchedPath[docRoutePathIdx];
				reserved = docRoutePathIdx!=0 ? matchedPath[docRoutePathIdx-1] * -1 : -1;
			}
			else if (pathIdx == 0 && r > -1 || pathIdx == r || pathIdx<0 && isMatched(nameMap.get(r), path[docRoutePathIdx]))
			{
				if (matchedPathIdx < docRoutePathIdx)
				{
					matchedPath[docRoutePathIdx] = ANY_STRING.equals(path[docRoutePathIdx]) ? 0 : r;
					matchedPathIdx = docRoutePathIdx;
				}

				if (docRoutePathIdx == pathLen-1)
				{
					// reserved holds the close of the element containing the marker, so its
					// negation is that element's id, for an attribute triple the attribute's name.
					if (withNames) result.add(reserved * -1);
					result.add(stringPos++);
					if (limit == result.size())
					{
						if (fillReserved) result.add(matchedPathIdx);
						return result;
					}
					// skip the rest of the enclosing element and step back one level
					docRouteReserved = reserved;
					// After a hit, the rest of the enclosing element is skipped and the walk steps
					// back one level, so each element yields at most one string: an element
					// holding two value markers reports only the first.
					docRoutePathIdx--;
					pathIdx = matchedPath[docRoutePathIdx];
					reserved = docRoutePathIdx!=0 ? matchedPath[docRoutePathIdx-1] * -1 : -1;
				}
				else
				{
					reserved = r * -1;
					docRoutePathIdx++;
					if (docRoutePathIdx>matchedPathIdx) {
						pathIdx = -1;
					} else {
						pathIdx = matchedPath[docRoutePathIdx];
					}
				}
			}
			else
			{
				// A marker that doesn't match still advances the string index; any other mismatch
				// skips its subtree.
				if(r == SDMParserDocument.ATTRIBUTE_ID || r == SDMParserDocument.VALUE_ID){
					stringPos++;
				}
				else
					docRouteReserved = r * -1;
			}
		}
		if (fillReserved) result.add(matchedPathIdx);

		return result;
	}

	/**
	 * Returns the live array, so writes into it change this document directly.
	 */
	public String[] getStrings()
	{
		return strings;
	}

	public String getValue(String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+2];
		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();
		r[len+1] = VALUE_STRING;
		// Returns the first text value at route, or null when no element on that path holds one.
		List<Integer> positions = getStringPositions(r, 1, false, false);

		return positions.isEmpty() ? null : strings[positions.get(0)];
	}

	public List<String> getValues(String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+2];
		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();
		r[len+1] = VALUE_STRING;
		List<Integer> positions = getStringPositions(r, -1, false, false);

		List<String> result = new ArrayList<String>();
		for (int position : positions)
			result.add(strings[position]);

		return result;
	}

	/**
	 * Splices positionArray in before index position: {1, 2, -2, -1} with position 2 and {3, -3}
	 * gives {1, 2, 3, -3, -2, -1}.
	 */
	protected int[] insertRoutePositions(int[] routeArray, int position, int[] positionArray) {
		
		int[] result;
		
		int documentLen = routeArray.length;
		int simpleStringLen = positionArray.length;
		
		result = new int[documentLen + simpleStringLen];
		System.arraycopy(routeArray, 0, result, 0, position);                         
		System.arraycopy(positionArray, 0, result, position, simpleStringLen);    
		System.arraycopy(routeArray, position, result, position + simpleStringLen, documentLen - position); 

		return result;
	}

	protected void insertRoutesPositions(int position, int[] positionArray) {
		this.routes = insertRoutePositions(this.routes, position, positionArray);
	}
	
	protected void insertStringsPositions(int position, String[] positionArray) {
		this.strings = insertStringsPositions(this.strings, position, positionArray);
	}
	
	protected String[] insertStringsPositions(String[] stringArray, int position, String[] positionArray) {
		String[] result;
		
		int documentLen = stringArray.length;
		int simpleStringLen = positionArray.length;
		
		result = new String[documentLen + simpleStringLen];
		System.arraycopy(stringArray, 0, result, 0, position);                         
		System.arraycopy(positionArray, 0, result, position, simpleStringLen);    
		System.arraycopy(stringArray, position, result, position + simpleStringLen, documentLen - position); 

		return result;
	}


	/**
	 * Case-insensitive full match or the wildcard succeeds. Otherwise a step without a prefix may
	 * match the part after the actual name's first ':', compared case-sensitively: "d:Name"
	 * matches "Name" but not "name", while a step with its own ':' must match in full.
	 */
	protected boolean isMatched(String actual, String matched) {
		boolean result = true;
		// A null actual name, as for id 0, matches only a null step.
		if (actual == null) {
			if (matched != null) result = false;
		} else {
			if (!actual.equalsIgnoreCase(matched) && !ANY_STRING.equalsIgnoreCase(matched))
				if (matched.indexOf(':') > -1) result = false;
				else {
					int index = actual.indexOf(':');
					if (index >= 0 && index != actual.length() - 1) 
						result = actual.substring(index + 1).equals(matched);
					else
						result = false;
				}
		}
		return result;
	}

	/**
	 * Overwrites every attribute found at route. If none exists, creates it, together with any
	 * missing elements, under each element reached by the longest existing part of the path.
	 * Example: putAttribute("1", "id") on a root lacking "id" inserts the triple id, 2, −id after
	 * the root's other attributes.
	 */
	public void putAttribute(String value, String... route)
	{
		if (value==null) throw new IllegalArgumentException("Argument 'value' must not be null.");
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+2];
		r[0] = getElementName();
		System.arraycopy(route, 0, r, 1, len);
		r[len+1] = ATTRIBUTE_STRING;
		List<Integer> positions = getStringPositions(r, -1, false, true);

		// With fillReserved the last entry is the matched depth, so more than one entry means real
		// string hits, and all but the last are overwritten.
		int i1 = positions.size();
		if (i1 > 1)
			for (int i=0; i<i1-1; i++)
				strings[positions.get(i)] = value;
		else{
			String[] path = new String[len+1];
			path[0] = getElementName();
			System.arraycopy(route, 0, path, 1, len);
			// matched depth + 1 is how many leading path steps already exist, and putString
			// creates the rest.
			putString(ATTRIBUTE_ID, value, positions.get(0) + 1, path);
		}
	}

	/**
	 * Copies the given document's arrays as a child into every element reached by route, after
	 * that element's attributes. If route doesn't fully exist, the missing elements are built
	 * inside each element matching the deepest existing part, and the document goes innermost.
	 */
	public void putDocument(ISDMParserDocument parserDocument, String... route)
	{
		if (parserDocument==null) throw new IllegalArgumentException("Argument 'document' must not be null.");
		if (parserDocument!=null && !(parserDocument instanceof SDMParserDocument)) throw new IllegalArgumentException("Argument 'document' must be an "+SDMParserDocument.class.getSimpleName()+" object.");
		SDMParserDocument document = (SDMParserDocument)parserDocument;
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+1];
		r[0] = getElementName();
		System.arraycopy(route, 0, r, 1, len);
		List<int[]> positions = getDocumentPositions(r, -1, true, true);
		int simpleStartPosition = 0;

		int i1 = positions.size();
		// Full matches exist: no elements need creating, and the trailing depth entry is removed
		// so only real positions remain.
		if (i1 > 1) {
			simpleStartPosition = r.length;
			positions.remove(i1-1);
		} else{
			// No match: the only entry is the matched depth, and the parents are found by
			// searching just the existing prefix of the path.
			simpleStartPosition = positions.get(0)[0] + 1;
			String[] path = new String[simpleStartPosition];
			System.arraycopy(r, 0, path, 0, simpleStartPosition);
			positions = getDocumentPositions(path, -1, false, true);
		}

		// Counts the path steps still to create, 0 when route already exists. Route ("a", "b")
		// under a root with neither gives 2.
		int pathLength = len - (simpleStartPosition - 1);
		int prefixLen = pathLength*2;
		int[] prefixPath = new int[prefixLen];
		int pos = 0;
		for (int i=0; i<pathLength; i++,pos++) {
			prefixPath[pos] = getNameId(r[simpleStartPosition + i], false, true);
			prefixPath[prefixLen - pos - 1] = prefixPath[pos] * -1;
		}
		// The missing steps become openings then closings, {a, b, -b, -a}, with the document's
		// routes spliced in between them.
		prefixPath = insertRoutePositions(prefixPath,pos, document.routes);
		int prefixPathLen = prefixPath.length;
		int simpleStringsLen = document.strings.length;

		int routeShift = 0;
		int simpleStringShift = 0;
		// Positions come in document order, so each earlier insertion shifts later positions by
		// the amounts accumulated in routeShift and simpleStringShift.
		for (int[] position : positions)
		{
			int startPosition = position[0];
			int endPosition = position[1];
			
			int index = getAttributesEndPosition(routes, startPosition + routeShift, endPosition + routeShift);
			insertRoutesPositions(startPosition + index + routeShift, prefixPath);
			
			routeShift += prefixPathLen;
			
			/*
			 * Every attribute takes three route entries and one string,
			 * so index / 3 is the number of attribute strings to skip.
			 */
			index = position[2] + (index / 3);
			insertStringsPositions(index + simpleStringShift, document.strings);
			simpleStringShift += simpleStringsLen;			
		}
	}

	/**
	 * Stores the given value under the given key in the extension map.
	 */
	public void putExtension(String key, String value) {
		if (extensions == null) extensions = new HashMap<String, String>();
		extensions.put(key, value);
	}

	/**
	 * Inserts new path elements ending in a marker of type, plus value as its string, into every
	 * element matched by the first startPosition steps of path. Example: root {10, -10},
	 * putValue("x", "title") inserts {t, 1, -t} at 1, giving {10, t, 1, -t, -10} and strings
	 * {"x"}.
	 */
	protected void putString(int type, String value, int startPosition, String... path)
	{
		int len = path.length;
		String[] r = new String[startPosition];
		System.arraycopy(path, 0, r, 0, startPosition);
		List<int[]> positions = getDocumentPositions(r, -1, false, true);
		
		int pathLength = len - startPosition;
		// The extra slot holds the marker in the middle; it has no closing entry, so the length is
		// odd.
		int prefixLen = pathLength*2 + 1;
		int[] prefixPath = new int[prefixLen];
		int pos = 0;
		for (int i=0; i<pathLength; i++,pos++) {
			prefixPath[pos] = getNameId(path[startPosition + i], false, true);
			prefixPath[prefixLen - pos - 1] = prefixPath[pos] * -1;
		}
		prefixPath[pos] = type;
		prefixLen = prefixPath.length;
		int simpleStringsLen = 1;
		
		int routeShift = 0;
		int stringShift = 0;
		for (int[] position : positions)
		{
			int startDocument = position[0];
			int endDocument = position[1];
			int index = getAttributesEndPosition(routes, startDocument + routeShift, endDocument + routeShift);
			insertRoutesPositions(startDocument + index + routeShift, prefixPath);
			
			routeShift += prefixLen;
			/*
			 * Every attribute takes three route entries and one string,
			 * so index / 3 is the number of attribute strings to skip.
			 */
			index = position[2] + (index / 3);
			// Exactly one string is added per target element, which is why the string shift grows
			// by 1 each time.
			insertStringsPositions(index + stringShift, new String[] { value });
			stringShift += simpleStringsLen;
		}
		
	}

	/**
	 * Same as putAttribute but for text values: existing values at route are all overwritten,
	 * otherwise a value marker, and any missing elements, are created.
	 */
	public void putValue(String value, String... route)
	{
		if (value==null) throw new IllegalArgumentException("Argument 'value' must not be null.");
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+2];
		r[0] = getElementName();
		System.arraycopy(route, 0, r, 1, len);
		r[len+1] = VALUE_STRING;
		List<Integer> positions = getStringPositions(r, -1, false, true);

		int i1 = positions.size();
		if (i1 > 1)
			for (int i=0; i<i1-1; i++)
				strings[positions.get(i)] = value;
		else{
			String[] path = new String[len+1];
			path[0] = getElementName();
			System.arraycopy(route, 0, path, 1, len);
			putString(VALUE_ID, value, positions.get(0) + 1, path);
		}
	}

	@Override
	public void read(BufferedReader reader) throws SDMPersistenceException
	{
		// Format: route count, one id per line, string count, one string per line, extension
		// count, then key and value lines in pairs; any line missing early raises
		// SDMPersistenceException.
		reader = new BoundedBufferedReader(reader);
		String line;
		try {
			int i, ii;
			line = reader.readLine();
			if (line==null) throw new SDMPersistenceException(254005,"Unexpected end of document");
			ii = Integer.parseInt(line.trim());
			routes = new int[ii];
			for (i=0; i<ii; i++)
			{
				line = reader.readLine();
				if (line==null) throw new SDMPersistenceException(254005,"Unexpected end of document");
				int o = Integer.parseInt(line.trim());
				// Values above 32768 are read as unsigned 16-bit and mapped to negative, so 65531
				// becomes -5; write itself writes signed values, which pass through unchanged.
				routes[i] = o>32768 ? o-65536 : o;
			}
			line = reader.readLine();
			if (line==null) throw new SDMPersistenceException(254005,"Unexpected end of document");
			ii = Integer.parseInt(line.trim());
			strings = new String[ii];
			for (i=0; i<ii; i++)
			{
				line = reader.readLine();
				if (line==null) throw new SDMPersistenceException(254005,"Unexpected end of document");
				strings[i] = line;
			}
			//extensions
			line = reader.readLine();
			if (line==null) throw new SDMPersistenceException(254005,"Unexpected end of document");
			ii = Integer.parseInt(line.trim());
			// The extensions map is created only when the count is positive, so a count of 0 keeps
			// any existing map.
			if (ii > 0) {
				extensions = new HashMap<String, String>();
				for (i=0; i<ii; i++) {
					String key = reader.readLine();
					String value = reader.readLine();
					if (key==null || value==null) throw new SDMPersistenceException(254005,"Unexpected end of document");
					extensions.put(key, value);
				}
			}
		} catch (IOException e) {
			throw new SDMPersistenceException(254005, "Reading document has failed.", e);
		}
	}

	/**
	 * The path has no marker step, so it matches the named element itself, an attribute triple
	 * included, and removes the first match with all its strings.
	 */
	public boolean removeAttribute(String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+1];
		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();

		return removeString(r);
	}

	/**
	 * Removes every match of route, attribute triples included, and returns whether there was any.
	 */
	public boolean removeAttributes(String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+1];
		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();

		return removeStrings(r);
	}

	public boolean removeDocument(String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");
		// Passing null to setDocument removes the first child element at route; attribute triples
		// are not found here.
		return setDocument(null, route);
	}

	/**
	 * Removes the given key from the extension map.
	 */
	public void removeExtension(String key) {
		if (extensions != null) extensions.remove(key);
	}

	protected void removeRoutesPositions(int startPosition, int endPosition) {
		this.routes = removeRoutesPositions(this.routes, startPosition, endPosition);
	}
	
	/**
	 * The end index is inclusive, so removing 1..2 from {1, 2, -2, -1} leaves {1, -1}.
	 */
	protected int[] removeRoutesPositions(int[] routesToReduce, int startPosition, int endPosition) {
		endPosition++;
		int[] routesNew = new int[routesToReduce.length - (endPosition - startPosition)];
		
		System.arraycopy(routesToReduce, 0, routesNew, 0, startPosition);
		System.arraycopy(routesToReduce, endPosition, routesNew, startPosition, routesToReduce.length - endPosition);
		return routesNew;
	}
	
	protected boolean removeString(String... r) {
		boolean result;
		// skipAttributeDocuments false lets this reach attribute triples.
		List<int[]> positions = getDocumentPositions(r, 1, false, false);
		if (positions.isEmpty())
			result = false;
		else
		{
			int[] position = positions.get(0);
			int startPosition = position[0];
			int endPosition = position[1];	
			
			removeRoutesPositions(startPosition, endPosition);
			
			removeStringsPositions(position[2], position[3]);
			result = true;
		}
		return result;
	}
	
	protected boolean removeStrings(String... r) {
		boolean result = false;
		int routeShift = 0;
		int stringShift = 0;
		List<int[]> positions = getDocumentPositions(r, -1, false, false);	
		if (!positions.isEmpty()){
			for (int[] position : positions) {
				int startPosition = position[0];
				int endPosition = position[1];	
				
				int sstartPosition = position[2];
				int sendPosition = position[3];	
				
				removeRoutesPositions(startPosition + routeShift, endPosition + routeShift );
				// Later positions were computed on the unmodified array, so each removal moves
				// them back by the removed length.
				routeShift -= endPosition - startPosition + 1;
				
				removeStringsPositions(sstartPosition + stringShift, sendPosition+ stringShift);
				stringShift -= sendPosition - sstartPosition + 1;
			}
			result = true;
		}
		return result;
	}

	protected void removeStringsPositions(int startPosition, int endPosition) {
		this.strings = removeStringsPositions(this.strings, startPosition, endPosition);
	}
	
	protected String[] removeStringsPositions(String[] stringsToReduce, int startPosition, int endPosition) {
		endPosition++;
		String[] stringsNew = new String[stringsToReduce.length - (endPosition - startPosition)];
		
		System.arraycopy(stringsToReduce, 0, stringsNew, 0, startPosition);
		System.arraycopy(stringsToReduce, endPosition, stringsNew, startPosition, stringsToReduce.length - endPosition);
		return stringsNew;
	}
	
	/**
	 * @param r - replacement routes
	 * @return offset change of routes[] length
	 */
	protected int replaceRoutesPositions(int startPosition, int endPosition, int[] r) {
		int documentLen;
		int simpleStringLen;
		
		int[] result;
		
		result = replaceRoutesPositions(this.routes, startPosition, endPosition, r);
		
		documentLen = this.routes.length;
		simpleStringLen = result.length;
		this.routes = result;
		
		// Returns the change in length (positive when the array grew), so setDocuments can shift
		// later positions.
		return simpleStringLen - documentLen;
	}
	
	protected int[] replaceRoutesPositions(int[] srcRoutes, int startPosition, int endPosition, int[] r) {
        int[] result;

		int documentLen;
		int replacementLen;

		endPosition++;
		documentLen = srcRoutes.length - (endPosition - startPosition);
		replacementLen = r.length;
		result = new int[documentLen + replacementLen];

		System.arraycopy(srcRoutes, 0, result, 0, startPosition);
		System.arraycopy(r, 0, result, startPosition, replacementLen);
		System.arraycopy(srcRoutes, endPosition, result, replacementLen + startPosition, srcRoutes.length - endPosition);

		return result;
    }
    
    /**
     * @param r - replacement strings
     * @return offset change of strings[] length
     */
    protected int replaceStringsPositions(int startPosition, int endPosition, String[] r) {
        int documentLen;
        int simpleStringLen;
        
        String[] result;
        
        result = replaceStringsPositions(this.strings, startPosition, endPosition, r);
        
        documentLen = this.strings.length;
        simpleStringLen = result.length;
        this.strings = result;
        
        // Returns the change in the strings array's length, used like the route delta.
        return simpleStringLen - documentLen;
	}
	
	protected String[] replaceStringsPositions(String[] srcStrings, int startPosition, int endPosition, String[] r) {
        String[] result;

		int documentLen;
		int replacementLen;

		endPosition++;
		documentLen = srcStrings.length - (endPosition - startPosition);
		replacementLen = r.length;
		result = new String[documentLen + replacementLen];

		System.arraycopy(srcStrings, 0, result, 0, startPosition);
		System.arraycopy(r, 0, result, startPosition, replacementLen);
		System.arraycopy(srcStrings, endPosition, result, replacementLen + startPosition, srcStrings.length - endPosition);

		return result;
	}
	

	/**
	 * Only overwrites an existing attribute and creates nothing; a null value is stored as "".
	 */
	public void setAttribute(String value, String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+2];
		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();
		r[len+1] = ATTRIBUTE_STRING;

		setString(value, r);
	}

        
 	/**
 	 * Writes values in order into the attributes found at route, stopping at whichever runs out
 	 * first.
 	 */
 	public void setAttributes(List<String> values, String... route)
	{
		if (values==null) throw new IllegalArgumentException("Argument 'values' must not be null.");
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+2];
		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();
		r[len+1] = ATTRIBUTE_STRING;

		setStrings(values, r);
	}


	public boolean setDocument(ISDMParserDocument parserDocument, String... route)
	{
		// A null document is allowed and means remove; any other type is refused before anything
		// changes.
		if (parserDocument!=null && !(parserDocument instanceof SDMParserDocument)) throw new IllegalArgumentException("Argument 'document' must be an "+SDMParserDocument.class.getSimpleName()+" object.");
		SDMParserDocument document = (SDMParserDocument)parserDocument;
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		boolean result;

		int len = route.length;
		String[] r = new String[len+1];
		r[0] = getElementName();
		System.arraycopy(route, 0, r, 1, len);
		List<int[]> positions = getDocumentPositions(r, -1, false, true);
		if (positions.isEmpty())
			result = false;
		else
		{
			int[] position = positions.get(0);
			int startPosition = position[0];
			int endPosition = position[1];

			if (document==null)
			{
				removeRoutesPositions(startPosition, endPosition);
				
				removeStringsPositions(position[2], position[3]);
				result = true;
			}
			else
			{
				// The first match is replaced whole, so its name becomes the root name of the
				// given document.
				replaceRoutesPositions(startPosition, endPosition, document.routes);
				replaceStringsPositions(position[2], position[3], document.strings);

				result = true;
			}
		}

		return result;
	}

	/**
	 * Pairs the i-th match at route with the i-th list entry: null removes that element, and a
	 * document replaces it. Extra list entries or extra matches are left alone.
	 */
	public void setDocuments(List<ISDMParserDocument> documentList, String... route)
	{
		if (documentList==null) throw new IllegalArgumentException("Argument 'documents' must not be null.");
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int i0 = documentList.size();
		int len = route.length;
		String[] r = new String[len+1];
		r[0] = getElementName();
		System.arraycopy(route, 0, r, 1, len);
		List<int[]> positions = getDocumentPositions(r, -1, false, true);

		// Snapshot taken so a wrong-typed list entry can undo the replacements already made before
		// the exception.
		int[] oldRoutes = (int[])this.routes.clone();
		String[] oldStrings = (String[])this.strings.clone();

		int routeShift = 0;
		int i = 0;
		int stringShift = 0;
		for (int[] position : positions)
		{
			if (i == i0) break;
			ISDMParserDocument parserDocument = documentList.get(i++);
			
			int startPosition = position[0];
			int endPosition = position[1];	
			
			int sstartPosition = position[2];
			int sendPosition = position[3];	
			
			if (parserDocument==null){
				removeRoutesPositions(startPosition + routeShift, endPosition + routeShift);
				removeStringsPositions(sstartPosition + stringShift, sendPosition + stringShift);
				stringShift -= sendPosition - sstartPosition + 1;
				routeShift -= endPosition - startPosition + 1;
				continue;
			}
			if (!(parserDocument instanceof SDMParserDocument)) {
				this.routes = oldRoutes;
				this.strings = oldStrings;
				throw new IllegalArgumentException(new StringBuilder().append("Argument 'documents' must contain only ").append(SDMParserDocument.class.getSimpleName()).append(" objects.").toString());
			}
			SDMParserDocument document = (SDMParserDocument)parserDocument;
			// Each replacement's length change accumulates, so later positions from the original
			// scan are offset correctly.
			routeShift += replaceRoutesPositions(startPosition + routeShift, endPosition + routeShift, document.routes);
			stringShift += replaceStringsPositions(sstartPosition + stringShift, sendPosition + stringShift, document.strings);
		}
	}

	/**
	 * Renames only the first element matched by route by rewriting its opening and closing ids;
	 * the new name is registered in nameMap if needed.
	 */
	@Override
	public void setElementName(String newName, String... route)
	{
		if (newName==null) throw new IllegalArgumentException("Argument 'name' must not be null.");
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+1];
		r[0] = getElementName();
		System.arraycopy(route, 0, r, 1, len);
		List<int[]> positions = getDocumentPositions(r, 1, false, true);

		if (!positions.isEmpty())
		{
			int newNameId = getNameId(newName, false, true);
			int[] position = positions.get(0);
			routes[position[0]] = newNameId;
			routes[position[1]] = newNameId * -1;
		}
	}

	protected void setString(String value, String... path)
	{
		// Only the first match is touched and nothing is created when the path is absent; setValue
		// and setAttribute rely on this.
		List<Integer> positions = getStringPositions(path, 1, false, false);

		if (!positions.isEmpty()) {
			String[] strings = this.strings;
			if (value == null) value = "";
			strings[positions.get(0)] = value;
		}
	}

	protected void setStrings(List<String> values, String... path)
	{
		// All matches are collected, then filled in order until values is used up.
		List<Integer> positions = getStringPositions(path, -1, false, false);

		String[] strings = this.strings;
		int ii=values.size();
		int i = 0;
		for (int position : positions)
		{
			String value = values.get(i);
			if (value == null) value = "";
			strings[position] = value;
			if (++i==ii) break;
		}
	}

	/**
	 * Overwrites the first existing text value at route; a null value becomes "".
	 */
	public void setValue(String value, String... route)
	{
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+2];
		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();
		r[len+1] = VALUE_STRING;

		setString(value, r);
	}

	public void setValues(List<String> values, String... route)
	{
		if (values==null) throw new IllegalArgumentException("Argument 'values' must not be null.");
		if (route==null) throw new IllegalArgumentException("Argument 'route' must not be null.");

		int len = route.length;
		String[] r = new String[len+2];
		System.arraycopy(route, 0, r, 1, len);
		r[0] = getElementName();
		r[len+1] = VALUE_STRING;

		setStrings(values, r);
	}


	/**
	 * Rebuilds XML from the arrays, keeping a start tag open so that following attribute triples
	 * can be written into it. Text values are XML-encoded and written back into strings, so after
	 * the call the document holds the encoded form. Attribute values are written as stored.
	 */
	public String toXMLString()
	{
		StringBuffer result = new StringBuffer();
		int k = 0, i=0;
		boolean isOpenTag = false;
		boolean isAtributeMode = false;

		result.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"); //$NON-NLS-1$
		// Positions in routes and strings advance together: i follows the route entry, and k
		// follows the next unused string.
		for (int r : routes )
		{
			//This is actually a non serving marker
			if (r == SDMParserDocument.VALUE_ID)
			{
				/*
				 * <tagName attr="0"> textValue
				 * In this case we have to close current tag because we have a textValue
				 */
				if (isOpenTag) { //Lest close open tag
					result.append(">");
					isOpenTag = false;
					isAtributeMode = false;
				}
				// Text ends any pending start tag first, because attributes can't follow text.
				strings[k] = getXMLEncodedString(strings[k]);
				result.append(strings[k++]);
			}
			else if (r == SDMParserDocument.ATTRIBUTE_ID)
			{
				result.append("=\"");
				result.append(strings[k++]);
				result.append("\"");
			}
			else if (r > 0)
			{
				//this is an attribute ?
				if (routes[i + 1] == SDMParserDocument.ATTRIBUTE_ID)
				{
					// An opening directly followed by the attribute marker is an attribute name;
					// attribute mode makes its closing entry print nothing.
					result.append(" ");
					result.append(nameMap.get(r));
					isAtributeMode = true;
				}
				else
				{
					// A new child element closes the parent's pending start tag before opening its
					// own.
					if (isOpenTag) result.append(">\n");
					result.append("<"); //$NON-NLS-1$
					result.append(nameMap.get(r));
					// Only the root tag, at index 0, carries the namespace declarations.
					if (i == 0) {
						//ADD PREFIXMAP
						for (Map.Entry<String, String> entry : prefixMapping.entrySet()) {
							result.append(" xmlns:"); //$NON-NLS-1$
							result.append(entry.getValue());
							result.append("=\""); //$NON-NLS-1$
							result.append(entry.getKey());
							result.append("\""); //$NON-NLS-1$
						}
					}
					isOpenTag = true;
					isAtributeMode = false;
				}
			}
			else if (r < 0)
			{
				// An element's close first ends a still-open start tag, so an empty element is
				// written as an open and a close tag.
				if (!isAtributeMode) {
					if (isOpenTag) {
						result.append(">"); //$NON-NLS-1$
						isOpenTag = false;
					}

					result.append("</"); //$NON-NLS-1$
					result.append(nameMap.get(r * -1));
					result.append(">"); //$NON-NLS-1$
					result.append("\n");
				} else {
					isAtributeMode = false;
				}
			}
			i++;
		}
		return result.toString();
	}

	@Override
	public void write(BufferedWriter writer) throws SDMPersistenceException
	{
		try{
			// Written as signed decimal lines, which read parses directly.
			writer.write(Integer.toString(routes.length));
			writer.newLine();
			for (int r : routes)
			{
				writer.write(Integer.toString(r));
				writer.newLine();
			}
			writer.write(Integer.toString(strings.length));
			writer.newLine();
			for (String s : strings)
			{
				// One string per line is what read expects, so newlines are removed before
				// writing; the stored text loses them.
				if (s.contains("\n")) s = s.replace("\n", "");
				writer.write(s);
				writer.newLine();
			}
            if (extensions == null) {
                writer.write(Integer.toString(0));
                writer.newLine();
            } else {
				writer.write(Integer.toString(extensions.size()));
				writer.newLine();
				for (Map.Entry<String,String> entry : extensions.entrySet()) {
					writer.write(entry.getKey());
					writer.newLine();
					// A null extension value is written as an empty line, and read returns it as
					// "".
					writer.write(entry.getValue() == null ? "" : entry.getValue());
					writer.newLine();
				}
			}
		} catch (IOException e) {
			throw new SDMPersistenceException(254004, "Writing document has failed.", e);
		}
	}
}
