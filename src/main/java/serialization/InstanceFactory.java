/*
 * Declares construction of an object of a Kotlin class from an argument list.
 */
package serialization;

import java.util.List;

public interface InstanceFactory {
    Object instantiate(kotlin.reflect.KClass type, List args);
}
