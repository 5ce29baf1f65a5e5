/* Stand-in for the outside com.ubtrobot.async library (not served by any registry): only the members the SDK calls. */
package com.ubtrobot.async;

public interface ProgressivePromise<D, F extends Throwable, P> extends Promise<D, F> {
    @Override
    ProgressivePromise<D, F, P> done(DoneCallback<? super D> callback);

    @Override
    ProgressivePromise<D, F, P> fail(FailCallback<? super F> callback);

    @Override
    ProgressivePromise<D, F, P> always(AlwaysCallback<? super D, ? super F> callback);

    @Override
    ProgressivePromise<D, F, P> cancelled(CancelledCallback callback);

    ProgressivePromise<D, F, P> progress(ProgressCallback<? super P> callback);
}
