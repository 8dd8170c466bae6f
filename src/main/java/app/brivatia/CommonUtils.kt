/*
 * Date formatting helpers in the default locale, reachable from Kotlin and Java.
 */
package app.brivatia

import android.util.Base64
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date text in the device's locale, for example formatDate(now, "yyyyMMddHHmmss"). */
fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

/**
 * Both top-level functions would compile to the same static formatDate(Date, String), so the
 * extension gets a different JVM name.
 */
@JvmName("formatDateOf")
fun Date.formatDate(pattern: String): String = formatDate(this, pattern)

object CommonUtils {
    @JvmStatic
    fun formatDate(date: Date, pattern: String): String = app.brivatia.formatDate(date, pattern)

    /** A key made safe for a URL query: URL-safe Base64 of its UTF-8 bytes, without padding. */
    @JvmStatic
    fun encodeKey(key: String): String =
        Base64.encodeToString(key.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
