/* Stand-in for the outside com.ubtrobot.async library (not served by any registry): only the members the SDK calls. */
package com.ubtrobot.async;

public interface ProgressCallback<P> {
    void onProgress(P progress);
}
