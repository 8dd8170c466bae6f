/*
 * Wraps a ConcurrentHashMap created per instance, readable through the field or the static
 * getCache accessor.
 */
package serialization;

import java.util.concurrent.ConcurrentHashMap;

public final class CacheHolder {
    public final ConcurrentHashMap cache;
    public static final ConcurrentHashMap getCache(CacheHolder holder) { return holder.cache; }
    public CacheHolder() {
        super();
        this.cache = new ConcurrentHashMap();
    }
}
