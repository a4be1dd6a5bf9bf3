/*
 * Null tests, built on EmptyUtils so that subclasses inherit the emptiness checks too.
 */
package com.jalvaza.android.utils;

public class ObjectUtils extends EmptyUtils {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }
}
