/*
 * Holds one shared zero-length KSerializer array, returned by default typeParametersSerializers.
 */
package serialization;

public abstract class EmptySerializers {
    public static final kotlinx.serialization.KSerializer[] EMPTY_SERIALIZERS = new kotlinx.serialization.KSerializer[0];
}
