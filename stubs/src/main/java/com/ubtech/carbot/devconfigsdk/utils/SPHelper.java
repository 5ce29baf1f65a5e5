/* Stand-in for the outside com.ubtech.carbot.devconfigsdk library (not served by any registry): only the members the SDK calls. */
package com.ubtech.carbot.devconfigsdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class SPHelper {
    public static final String NAME = "devconfig";
    private static SharedPreferences preferences;

    private SPHelper() {
    }

    public static void init(Application application) {
        preferences = application.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
