/*
 * Caches the first result of a wrapped provider and returns it on every later get. A volatile
 * sentinel check plus a lock on this object means concurrent callers share one stored result.
 */
package app.provider;

import java.util.Objects;

import javax.inject.Provider;

public final class LazyProvider implements Provider {
    /**
     * This is a sentinel rather than null, so a null result from the delegate is still cached.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile Object value = UNINITIALIZED;
    public volatile Provider delegate;

    public LazyProvider(Provider delegate) {
        this.delegate = delegate;
    }

    public static Provider wrap(Provider provider) {
        Objects.requireNonNull(provider);
        if (provider instanceof LazyProvider) {
            return provider;
        }
        return new LazyProvider(provider);
    }

    /**
     * The check passes when nothing was stored yet or the same instance was stored, for example by
     * a recursive get during the delegate call; any other stored value throws.
     */
    public static Object checkSameResult(Object provioutValues, Object newResult) {
        if (provioutValues != UNINITIALIZED && provioutValues != newResult) {
            throw new IllegalStateException("Scoped provider"
                + " was invoked recursively returning different results: "
                + provioutValues
                + " & "
                + newResult
                + ". This is likely due to a circular dependency.");
        }
        return newResult;
    }

    @Override
    public Object get() {
        Object local = value;
        if (local == UNINITIALIZED) {
            synchronized (this) {
                local = value;
                if (local == UNINITIALIZED) {
                    // A reentrant call on this thread may set value before this returns, which
                    // checkSameResult then compares against.
                    Object result = delegate.get();
                    value = checkSameResult(value, result);
                    // The delegate is dropped only after success, so it can be garbage collected;
                    // if get threw, it stays set for a retry.
                    delegate = null;
                    local = result;
                }
            }
        }
        return local;
    }
}
