/*
 * isValid is true for every non-null object, empty or not.
 */
package com.jalvaza.android.utils;

public class CheckUtils extends ObjectUtils {

    public static boolean isValid(Object obj) {
        return isNotNull(obj);
    }
}
