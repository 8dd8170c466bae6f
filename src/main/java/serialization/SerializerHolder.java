/*
 * Holds one KSerializer in a final field, set once by the constructor.
 */
package serialization;

public final class SerializerHolder {
    public final kotlinx.serialization.KSerializer serializer;
    public SerializerHolder(kotlinx.serialization.KSerializer serializer0) {
        super();
        this.serializer = serializer0;
    }
}
