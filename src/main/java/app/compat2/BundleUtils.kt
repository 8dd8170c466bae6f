/*
 * Builds an Android Bundle from key/value pairs by picking the typed put method that matches each
 * value's runtime class, checked in the listed order. Arrays of objects are routed by their
 * element class. Any value type with no matching branch makes the call throw
 * IllegalArgumentException.
 */
package app.compat2

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

object BundleUtils {
    @JvmStatic
    fun toBundle(vararg pairs: Pair<String, Any?>): Bundle {
        // Sized to the pair count; a key repeated in pairs keeps only its last value, because a
        // Bundle put replaces the earlier entry.
        val bundle = Bundle(pairs.size)
        for (pair in pairs) {
            // Order matters here: Bundle is Parcelable, String is CharSequence, and boxed
            // primitives and arrays are Serializable, so the specific branches must stay above the
            // general ones.
            when (val second = pair.second) {
                // A null value is stored as a null String, so the key is still present in the
                // bundle.
                null -> bundle.putString(pair.first, null as String?)
                is Boolean -> bundle.putBoolean(pair.first, second)
                is Byte -> bundle.putByte(pair.first, second)
                is Char -> bundle.putChar(pair.first, second)
                is Double -> bundle.putDouble(pair.first, second)
                is Float -> bundle.putFloat(pair.first, second)
                is Int -> bundle.putInt(pair.first, second)
                is Long -> bundle.putLong(pair.first, second)
                is Short -> bundle.putShort(pair.first, second)
                is Bundle -> bundle.putBundle(pair.first, second)
                is CharSequence -> bundle.putCharSequence(pair.first, second)
                is Parcelable -> bundle.putParcelable(pair.first, second)

                is BooleanArray -> bundle.putBooleanArray(pair.first, second)
                is ByteArray -> bundle.putByteArray(pair.first, second)
                is CharArray -> bundle.putCharArray(pair.first, second)
                is DoubleArray -> bundle.putDoubleArray(pair.first, second)
                is FloatArray -> bundle.putFloatArray(pair.first, second)
                is IntArray -> bundle.putIntArray(pair.first, second)
                is LongArray -> bundle.putLongArray(pair.first, second)
                is ShortArray -> bundle.putShortArray(pair.first, second)

                is Array<*> -> {
                    // This reads the array's declared element class, not its contents:
                    // arrayOf("a", "b") has String and goes to putStringArray, while an Array<Any>
                    // holding strings has Object and reaches the throwing else branch.
                    val componentType = second::class.java.componentType!!
                    @Suppress("UNCHECKED_CAST") // Checked by reflection.
                    when {
                        Parcelable::class.java.isAssignableFrom(componentType) -> {
                            bundle.putParcelableArray(pair.first, second as Array<Parcelable>)
                        }

                        String::class.java.isAssignableFrom(componentType) -> {
                            bundle.putStringArray(pair.first, second as Array<String>)
                        }

                        CharSequence::class.java.isAssignableFrom(componentType) -> {
                            bundle.putCharSequenceArray(pair.first, second as Array<CharSequence>)
                        }

                        // Element classes that match none of the branches above but are
                        // Serializable store the whole array as one Serializable value.
                        Serializable::class.java.isAssignableFrom(componentType) -> {
                            bundle.putSerializable(pair.first, second as Serializable)
                        }

                        else -> {
                            val valueType = componentType.canonicalName
                            throw IllegalArgumentException("Illegal value array type $valueType for key \"${pair.first}\"")
                        }
                    }
                }

                is Serializable -> bundle.putSerializable(pair.first, second)

                is IBinder -> bundle.putBinder(pair.first, second)
                is Size -> bundle.putSize(pair.first, second)
                is SizeF -> bundle.putSizeF(pair.first, second)

                else -> {
                    val valueType = second.javaClass.canonicalName
                    throw IllegalArgumentException("Illegal value type $valueType for key \"${pair.first}\"")
                }
            }
        }
        return bundle
    }
}
