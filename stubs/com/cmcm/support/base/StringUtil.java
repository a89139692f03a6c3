// Stand-in for the outside support library's string helpers: null-safe equality and search.
package com.cmcm.support.base;

/**
 * Stand-in for the support library's null-safe string helpers.
 */
public class StringUtil {

    /** True when both are null or both hold the same text. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True when text is not null and holds part; a null part is never found. */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }
}
