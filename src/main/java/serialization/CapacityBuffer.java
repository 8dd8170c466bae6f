/*
 * Abstract buffer exposing create, size and capacity hooks; ensureCapacity picks a capacity and
 * applies it.
 */
package serialization;

public abstract class CapacityBuffer {
    public abstract Object create();
    public abstract int getSize();
    public abstract void setCapacity(int capacity);
    public static void ensureCapacity(CapacityBuffer buffer, int index, int i, Object object) {
        if(object != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }
        // If bit 0 of i is set, index is replaced by size plus one, so size 4 gives
        // setCapacity(5).
        if((i & 1) != 0) {
            index = buffer.getSize() + 1;
        }

        buffer.setCapacity(index);
    }
}
