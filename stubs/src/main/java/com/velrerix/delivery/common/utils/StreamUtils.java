/* Stand-in for the outside com.velrerix.delivery.common library (not served by any registry): only the members the SDK calls. */
package com.velrerix.delivery.common.utils;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
    private StreamUtils() {
    }

    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
