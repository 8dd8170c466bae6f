/*
 * Empty abstract base class with no members or behavior of its own.
 */
package serialization;

public abstract class SerializerBase {
}
