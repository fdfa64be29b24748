/*
 * Shortens counts by cutting, not rounding: 1999 gives 1999/100 = 19, then 19/10.0 = 1.9, so
 * "1.9K"; 1000 gives "1.0K".
 */
package app.common.util;

public class CountFormatter {
    /**
     * Counts from a thousand on are cut to one decimal: 1234 gives "1.2K", 2500000 gives "2.5M".
     */
    public static String format(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return count / 100 / 10.0 + "K";
        }
        return count / 100000 / 10.0 + "M";
    }
}
