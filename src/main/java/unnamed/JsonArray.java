/*
 * A parsed array is itself the list of its element nodes, so asArray returns this.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A JSON array.
 */
public class JsonArray extends ArrayList<JsonValue> implements JsonValue {
	private static final long serialVersionUID = 1L;

	@Override
	public JsonArray asArray() {
		return this;
	}

	@Override
	public boolean isArray() {
		return true;
	}
}
