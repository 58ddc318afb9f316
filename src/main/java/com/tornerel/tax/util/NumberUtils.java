package com.tornerel.tax.util;

/**
 * Parses a number, falling back to the given default when the text is null or no number.
 */
public class NumberUtils {

    public static int parse(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parse(String text, long defaultValue) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
