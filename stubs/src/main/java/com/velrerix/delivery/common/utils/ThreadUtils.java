/* Stand-in for the outside com.velrerix.delivery.common library (not served by any registry): only the members the SDK calls. */
package com.velrerix.delivery.common.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static boolean isInMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runInMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runInMainDelay(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void removeRunnable(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }
}
