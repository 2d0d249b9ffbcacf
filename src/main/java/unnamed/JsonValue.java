package unnamed;

import java.io.Serializable;

/**
 * A node of a parsed JSON document: a {@link JsonObject}, a {@link JsonArray} or a primitive
 * (string, number, boolean or null). The as* accessors throw when the node is of another kind.
 */
public interface JsonValue extends Serializable {

	default JsonObject asObject() {
		throw new UnsupportedOperationException("Not a JSON object: " + this);
	}

	default JsonArray asArray() {
		throw new UnsupportedOperationException("Not a JSON array: " + this);
	}

	/**
	 * The text of a string, number or boolean; null for JSON null.
	 */
	default String asString() {
		throw new UnsupportedOperationException("Not a JSON primitive: " + this);
	}

	default boolean isObject() {
		return false;
	}

	default boolean isArray() {
		return false;
	}

	default boolean isJsonNull() {
		return false;
	}

	/**
	 * The getAs* and isJson* forms delegate to as* and is*. Overriding those changes both sets.
	 */
	default JsonObject getAsJsonObject() {
		return asObject();
	}

	default JsonArray getAsJsonArray() {
		return asArray();
	}

	default String getAsString() {
		return asString();
	}

	default boolean isJsonObject() {
		return isObject();
	}

	/**
	 * A string, number, boolean or null, kept as its text.
	 */
	final class Primitive implements JsonValue {
		private static final long serialVersionUID = 1L;

		private final String text;

		Primitive(String text) {
			this.text = text;
		}

		@Override
		public String asString() {
			return text;
		}

		@Override
		public boolean isJsonNull() {
			// A null text is how JSON null is represented.
			return text == null;
		}

		@Override
		public String toString() {
			// Gives "null" for JSON null, and the as* exception messages use this text.
			return String.valueOf(text);
		}
	}
}
