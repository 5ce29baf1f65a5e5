/* Stand-in for the outside com.ubtrobot.async library (not served by any registry): only the members the SDK calls. */
package com.ubtrobot.async;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface Deferred<D, F extends Throwable> extends Promise<D, F> {
    boolean resolve(D done);

    boolean reject(F fail);

    Promise<D, F> promise();

    int state();

    boolean isPending();

    boolean isResolved();

    boolean isRejected();

    boolean isCanceled();

    boolean cancel();

    D get() throws F, CancelledException;

    D get(long timeout, TimeUnit unit) throws F, TimeoutException, CancelledException;

    D getInterruptibly(long timeout, TimeUnit unit) throws F, TimeoutException, InterruptedException, CancelledException;

    F getFail();
}
