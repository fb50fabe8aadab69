/*
 * Reads an optional string from a JSONObject and returns null when the key is absent or holds JSON
 * null. optStringValue only forwards to optStringValueOrNull.
 */
package app.widget;

import org.json.JSONObject;

public abstract class JsonStringsKt {
  public static final String optStringValue(JSONObject optStringValue, String name) {
    return optStringValueOrNull(optStringValue, name);
  }

  public static final String optStringValueOrNull(JSONObject optStringValueOrNull,
      String name) {
    if (optStringValueOrNull.has(name) && !optStringValueOrNull.isNull(name)) {
      // Values of other JSON types come back converted to text by optString.
      return optStringValueOrNull.optString(name);
    }
    return null;
  }
}
