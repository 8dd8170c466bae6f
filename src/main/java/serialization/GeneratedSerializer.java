/*
 * A KSerializer that reports child serializers; type-parameter serializers default to the shared
 * empty array.
 */
package serialization;

public interface GeneratedSerializer extends kotlinx.serialization.KSerializer {
    kotlinx.serialization.KSerializer[] childSerializers();
    default kotlinx.serialization.KSerializer[] typeParametersSerializers() { return EmptySerializers.EMPTY_SERIALIZERS; }
}
