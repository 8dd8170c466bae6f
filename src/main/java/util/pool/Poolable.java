/*
 * Implemented by pool keys; offer hands the key back to its own pool.
 */
package util.pool;

/**
 * A pooled key that goes back to its pool when a pool no longer holds it (Glide's own Poolable
 * is package-private, so the pool classes here name this one).
 */
public interface Poolable {
    void offer();
}
