/*
 * Keeps at most 20 released Poolable objects in a queue; acquire reuses a queued one or calls the
 * subclass's create, and release drops an object once 20 are queued.
 */
package util.pool;

import java.util.Queue;

import com.bumptech.glide.util.Util;

public abstract class ObjectPool {
    public final Queue<Poolable> pool = Util.createQueue(20);

    public Poolable acquire() {
        Poolable entry = pool.poll();
        return entry != null ? entry : create();
    }

    public void release(Poolable entry) {
        if (pool.size() < 20) {
            pool.offer(entry);
        }
    }

    public abstract Poolable create();
}
