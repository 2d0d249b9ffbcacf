package unnamed;

import org.json.JSONObject;

import java.util.Map;

/**
 * Writes a map of strings, nulls and nested maps as JSON text, keeping the maps' order.
 */
public class JsonHelper {

	public String toJson(Object value) {
		// Any value that is not a Map fails the cast with ClassCastException.
		return new JSONObject((Map<?, ?>) value).toString();
	}
}
