package util.pool;

/**
 * Describes an array type kept in an array pool.
 *
 * @param <T> The array type.
 */
public interface ArrayPool<T> {
    /** Returns the size in bytes of an individual array element. */
    int getSizeMultiplier();

    /** Returns the number of elements in the given array. */
    int getSize(T value);

    /** Allocates a new array of the given size. */
    T newArray(int length);

    /**
     * @return A non-null human-readable name for this strategy.
     */
    String getName();
}
