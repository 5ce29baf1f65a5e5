/* Stand-in for the outside com.ubtrobot.async library (not served by any registry): only the members the SDK calls. */
package com.ubtrobot.async;

public class CancelledException extends RuntimeException {
    public CancelledException() {
        super("cancelled");
    }
}
