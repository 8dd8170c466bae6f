package serialization;

/**
 * Maps a class reference to its serializer.
 */
public interface SerializerFactory {
    codec.Serializer serializerFor(reflect.ClassReference type);
}
