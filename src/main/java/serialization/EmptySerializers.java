package serialization;

public abstract class EmptySerializers {
    /**
     * A shared zero-length array, so callers need not allocate a new empty one each time.
     */
    public static final codec.Serializer[] EMPTY_SERIALIZERS = new codec.Serializer[0];
}
