/*
 * Decodes Base64 text with Android's Base64 in DEFAULT mode. Both a null input and malformed text
 * that throws IllegalArgumentException give null.
 */
package com.velrerix.coreservice.robotcontrolsdk.utils;

import android.util.Base64;

public class Base64Utils {

    /**
     * Returns null for null or undecodable Base64.
     */
    public static byte[] decode(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        try {
            return Base64.decode(base64Str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
