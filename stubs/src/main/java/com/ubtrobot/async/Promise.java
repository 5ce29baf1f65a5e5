/* Stand-in for the outside com.ubtrobot.async library (not served by any registry): only the members the SDK calls. */
package com.ubtrobot.async;

public interface Promise<D, F extends Throwable> {
    Promise<D, F> done(DoneCallback<? super D> callback);

    Promise<D, F> fail(FailCallback<? super F> callback);

    Promise<D, F> always(AlwaysCallback<? super D, ? super F> callback);

    Promise<D, F> cancelled(CancelledCallback callback);
}
