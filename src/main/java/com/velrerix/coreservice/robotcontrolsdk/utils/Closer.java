/*
 * Closes any Closeable in one call. It skips null, and prints the stack trace of an IOException
 * instead of throwing it, so the caller carries on.
 */
package com.velrerix.coreservice.robotcontrolsdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class Closer {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
