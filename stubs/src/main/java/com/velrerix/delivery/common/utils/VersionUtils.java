/* Stand-in for the outside com.velrerix.delivery.common library (not served by any registry): only the members the SDK calls. */
package com.velrerix.delivery.common.utils;

import android.util.Log;

public final class VersionUtils {
    private VersionUtils() {
    }

    public static void printVersion() {
        Log.i("VersionUtils", "printVersion() delivery-common stand-in");
    }
}
