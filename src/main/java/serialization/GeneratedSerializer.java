package serialization;

/**
 * By default a serializer reports no type-parameter serializers.
 */
public interface GeneratedSerializer extends codec.Serializer {
    codec.Serializer[] childSerializers();
    default codec.Serializer[] typeParametersSerializers() { return EmptySerializers.EMPTY_SERIALIZERS; }
}
