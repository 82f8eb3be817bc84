package com.lanrerel.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * String helpers.
 */
public final class Strings {

    /**
     * The platform line separator.
     */
    public static final String lb = System.getProperty("line.separator", "\n");

    private Strings() {
    }

    /**
     * Encodes text for an XML element so that it holds neither whitespace nor XML special
     * characters (URL encoding in UTF-8). Readers may therefore trim the text they get.
     */
    public static String encodeUTF(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /**
     * Reverses encodeUTF.
     */
    public static String decodeUTF(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * Returns the index of the first occurrence of part in text, ignoring case, or -1.
     */
    public static int indexOfIgnoreCase(String text, String part) {
        return indexOfIgnoreCase(text, part, 0);
    }

    /**
     * Returns the index of the first occurrence of part in text at or after fromIndex, ignoring
     * case, or -1.
     */
    public static int indexOfIgnoreCase(String text, String part, int fromIndex) {
        for (int i = fromIndex; i + part.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, part, 0, part.length())) return i;
        }
        return -1;
    }

    /**
     * Lists the entries of m as key, keyValueSep, value, each entry followed by entrySep.
     */
    public static String mapAsString(Map m, String keyValueSep, String entrySep) {
        StringBuilder sb = new StringBuilder();
        for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            sb.append(e.getKey()).append(keyValueSep).append(e.getValue()).append(entrySep);
        }
        return sb.toString();
    }

    /**
     * Replaces every occurrence of the literal text (no regular expression) by replacement.
     */
    public static String replaceAll(String text, String literal, String replacement) {
        return text.replace(literal, replacement);
    }

}
