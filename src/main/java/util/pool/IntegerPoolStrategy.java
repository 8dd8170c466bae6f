/*
 * Pool strategy for int arrays: each element counts as four bytes, so a 256-element array counts
 * as 1024 bytes.
 */
package util.pool;

public final class IntegerPoolStrategy implements ArrayPool<int[]> {
    @Override
    public int getSizeMultiplier() {
        return 4;
    }

    @Override
    public int getSize(int[] itegers) {
        return itegers.length;
    }

    @Override
    public int[] newArray(int length) {
        return new int[length];
    }

    @Override
    public String getName() {
        return "IntegerArrayPool";
    }
}
