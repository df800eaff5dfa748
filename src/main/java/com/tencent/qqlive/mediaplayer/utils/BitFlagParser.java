/*
 * Turns config text into ints and falls back to the caller's default instead of throwing.
 */
package com.tencent.qqlive.mediaplayer.utils;

/**
 * Reads numbers out of config strings.
 */
public class BitFlagParser {

    /**
     * The decimal value of text, or defaultValue when it is empty or no number.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse, while "4x" or "3000000000" throw and give the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
