/*
 * Exposes one static shared monitor object, through the field or the getter.
 */
package serialization;

public abstract class LockHolder {
    public static final Object lock = new Object();
    public static final Object getLock() { return LockHolder.lock; }
}
