/* Stand-in for the outside com.ubtrobot.async library (not served by any registry): only the members the SDK calls. */
package com.ubtrobot.async;

public interface ProgressiveDeferred<D, F extends Throwable, P> extends Deferred<D, F>, ProgressivePromise<D, F, P> {
    @Override
    ProgressivePromise<D, F, P> promise();
}
