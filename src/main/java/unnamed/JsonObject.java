package unnamed;

import java.util.LinkedHashMap;

/**
 * A JSON object; its members keep document order.
 */
public class JsonObject extends LinkedHashMap<String, JsonValue> implements JsonValue {
	private static final long serialVersionUID = 1L;

	@Override
	public JsonObject asObject() {
		return this;
	}

	@Override
	public boolean isObject() {
		return true;
	}

	public boolean has(String name) {
		// Also true for a member whose value is JSON null.
		return containsKey(name);
	}

	/**
	 * The member as an array, or null when it is absent or not an array.
	 */
	public JsonArray getArray(String name) {
		JsonValue value = get(name);
		// An absent member reads as null here, and null is not an instance of JsonArray.
		return value instanceof JsonArray ? (JsonArray) value : null;
	}
}
