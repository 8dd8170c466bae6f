/*
 * Declares lookup of the KSerializer for a given Kotlin class.
 */
package serialization;

public interface SerializerFactory {
    kotlinx.serialization.KSerializer serializerFor(kotlin.reflect.KClass type);
}
