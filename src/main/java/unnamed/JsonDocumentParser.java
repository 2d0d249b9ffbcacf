package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Parses JSON text into {@link JsonValue} trees, using org.json for the tokens.
 */
public class JsonDocumentParser {

	/**
	 * @throws IllegalArgumentException if the text does not start with a well-formed JSON value
	 */
	public JsonValue parse(String text) {
		try {
			// Only the first value is read, and text after it is not examined.
			return convert(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException("Malformed JSON: " + e.getMessage(), e);
		}
	}

	private JsonValue convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject source = (JSONObject) value;
			JsonObject object = new JsonObject();
			// Members are stored in the order source.keys() yields them.
			for (Iterator<String> keys = source.keys(); keys.hasNext();) {
				String key = keys.next();
				object.put(key, convert(source.get(key)));
			}
			return object;
		}
		if (value instanceof JSONArray) {
			JSONArray source = (JSONArray) value;
			JsonArray array = new JsonArray();
			for (int i = 0; i < source.length(); i++) {
				array.add(convert(source.get(i)));
			}
			return array;
		}
		// Numbers and booleans are kept as text: 5 becomes "5" and true becomes "true". JSON null
		// becomes a null text, so isJsonNull is true.
		return new JsonValue.Primitive(value == JSONObject.NULL ? null : value.toString());
	}
}
