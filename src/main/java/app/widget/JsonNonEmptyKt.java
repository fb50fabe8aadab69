/*
 * Works like JsonStringsKt but also turns an empty string into null, so callers get either null or
 * a string with at least one character.
 */
package app.widget;

import org.json.JSONObject;

public abstract class JsonNonEmptyKt {
  public static final String optNonEmptyString(JSONObject optNonEmptyString, String name) {
    return optNonEmptyStringOrNull(optNonEmptyString, name);
  }

  public static final String optNonEmptyStringOrNull(JSONObject optNonEmptyStringOrNull,
      String name) {
    if (optNonEmptyStringOrNull.has(name) && !optNonEmptyStringOrNull.isNull(name)) {
      String value = optNonEmptyStringOrNull.optString(name);
      // For example, {"a":""} gives null for "a", while {"a":" "} returns the single space.
      return value.length() == 0 ? null : value;
    }
    return null;
  }
}
