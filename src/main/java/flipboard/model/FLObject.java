/*
 * Wraps a parsed JSON object as a HashMap and adds getters that return defaults for missing or
 * mismatched values instead of failing. Nested objects are handed out as FLObjects, and toString
 * renders the map as JSON through JsonMapper.
 */
package flipboard.model;

import flipboard.json.JsonMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object kept as a map of its keys; nested objects are FLObjects too. Its text form is its
 * JSON, so it can be read back as a model.
 */
public class FLObject extends HashMap<String, Object> {

    public FLObject() {
    }

    public FLObject(Map<String, Object> other) {
        super(other);
    }

    public boolean has(String key) {
        return containsKey(key);
    }

    /**
     * Null when the key is missing or holds no object.
     */
    @SuppressWarnings("unchecked")
    public FLObject getObject(String key) {
        Object value = get(key);
        if (value instanceof FLObject) {
            return (FLObject) value;
        } else if (value instanceof Map) {
            // A plain Map is copied into a new FLObject on each call, so writes to the result do
            // not reach this map.
            return new FLObject((Map<String, Object>) value);
        }
        return null;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * Any value other than null is given as its text.
     */
    public String getString(String key, String defaultValue) {
        Object value = get(key);
        // For example, 3 gives "3". A key that holds null counts as missing.
        return value == null ? defaultValue : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Takes a boolean, its text, or a number (non-zero is true).
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            // Numbers go through intValue, so 2 gives true and 0 gives false. Text other than
            // "true", in any case, gives false.
            return ((Number) value).intValue() != 0;
        } else if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public void set(String key, Object value) {
        put(key, value);
    }

    @Override
    public String toString() {
        return JsonMapper.toJson(this);
    }
}
