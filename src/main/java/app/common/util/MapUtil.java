/*
 * Reads ints and strings from Gson-built maps without throwing on missing or odd values.
 */
package app.common.util;

import java.util.Map;

/**
 * Reads values from the maps the server sends. JSON numbers arrive as doubles.
 */
public class MapUtil {
    public static int getInt(Map<String, Object> map, String key) {
        return getIntOrDefault(map, key, 0);
    }

    public static int getIntOrDefault(Map<String, Object> map, String key, int defaultValue) {
        Object value = map.get(key);
        // Numbers are cut to whole values: 2.7 gives 2, and a double such as 5.0 gives 5.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // A missing key gives an empty string. A number gives its double text, so 5 reads as
        // "5.0".
        return value == null ? "" : value.toString();
    }
}
