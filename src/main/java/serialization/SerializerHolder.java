package serialization;

/**
 * Holds one serializer that cannot be reassigned.
 */
public final class SerializerHolder {
    public final codec.Serializer serializer;
    public SerializerHolder(codec.Serializer serializer0) {
        super();
        this.serializer = serializer0;
    }
}
