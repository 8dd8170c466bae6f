/*
 * Turns a device identifier into a fixed-format hex string. getDeviceId tries the Settings.Secure
 * Android ID first and falls back to the ro.serialno system property, which is read by reflection.
 * prependTag puts a three-letter tag ("AID" or "SID") in front of each source's UTF-8 bytes, so
 * the same raw string from the two sources hashes differently. The tagged bytes are hashed with
 * MD5 and shown as 32 uppercase hex characters; an empty string means no source gave any bytes.
 */
package storage

import android.content.Context
import android.provider.Settings
import app.brivatia.Logger
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object DeviceIdProvider {
    /**
     * Returns a new array holding the tag's UTF-8 bytes followed by data. Null or empty data comes
     * back unchanged, so a failed lookup passes straight through. For example, 16 data bytes with
     * "AID" give 19 bytes that start with A, I, D.
     */
    fun prependTag(data: ByteArray?, tag: String): ByteArray? {
        if (data == null || data.size == 0) return data
        val tagLen = tag.length
        val result = ByteArray(data.size + tagLen)

        try {
            val tagBytes = tag.toByteArray(Charset.forName("UTF-8"))
            System.arraycopy(tagBytes, 0 , result, 0, tagBytes.size)
            System.arraycopy(data, 0 , result, tagBytes.size, data.size)
            return result
        } catch (e: UnsupportedEncodingException) {
            e.message!!
        }

        return data
    }

    /** Android ID로 디바이스 ID 바이트를 만들어 냅니다.  */
    fun getAndroidIdBytes(p_context: Context): ByteArray? {
        var resultBytes: ByteArray? = null
        val resultString: String? = Settings.Secure.getString(
            p_context.contentResolver, Settings.Secure.ANDROID_ID
        )
        // A non-empty Android ID equal to this fixed value, compared without regard to case, is
        // treated as missing and leaves resultBytes null.
        val androidIdEmulator = "9774d56d682e549c"
        if (resultString != null && resultString.length > 0 && !resultString.equals(androidIdEmulator, ignoreCase = true)) {
            try {
                resultBytes = resultString.toByteArray(Charset.forName("utf8"))
            } catch (e: UnsupportedEncodingException) {
                Logger.instance.error("DeviceID", "Exception during getAndroidID() - " + e.localizedMessage)
            }
        }

        return prependTag(resultBytes, "AID")
    }

    /** Android Serial Number를 Reflection을 이용하여 읽어 냅니다.  */
    fun getSerialNumberBytes(p_context: Context): ByteArray? {
        var resultBytes: ByteArray? = null
        try {
            // SystemProperties.get is static, so the class object passed to invoke as receiver is
            // ignored. Only the reflection exceptions listed below are caught and logged; any
            // other exception reaches the caller.
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java, String::class.java)
            val serialNo = get.invoke(c, "ro.serialno", "unknown") as String
            if (serialNo.length > 0) {
                resultBytes = serialNo.toByteArray(Charset.forName("utf8"))
            }
        } catch (e: ClassNotFoundException) {
            Logger.instance.error("DeviceID", "ClassNotFoundException during getAndroidSerialNumber() - " + e.localizedMessage)
        } catch (e: NoSuchMethodException) {
            Logger.instance.error("DeviceID", "NoSuchMethodException during getAndroidSerialNumber() - " + e.localizedMessage)
        } catch (e: UnsupportedEncodingException) {
            Logger.instance.error("DeviceID", "UnsupportedEncodingException during getAndroidSerialNumber() - " + e.localizedMessage)
        } catch (e: IllegalAccessException) {
            Logger.instance.error("DeviceID", "IllegalAccessException during getAndroidSerialNumber() - " + e.localizedMessage)
        } catch (e: InvocationTargetException) {
            Logger.instance.error("DeviceID", "InvocationTargetException during getAndroidSerialNumber() - " + e.localizedMessage)
        }

        return prependTag(resultBytes, "SID")
    }


    /** Android ID를 우선 사용하고, 없으면 시리얼 번호로 MD5 디바이스 ID 문자열을 만든다 */
    fun getDeviceId(p_context: Context): String {
        var data: ByteArray? = null

        // data starts null, so isInvalidId returns true and the lookup always runs. The serial
        // number is read only when the Android ID path returns null.
        if (isInvalidId(data)) {
            data = getAndroidIdBytes(p_context)
            if (data == null) {
                data = getSerialNumberBytes(p_context)
            }
        }

        return if (data == null || data.size == 0) {
            Logger.instance.error("DeviceID", "Failed to get device ID!!")
            ""
        } else {
            md5Hex(data)
        }
    }

    /**
     * Hashes data with MD5 and formats each of the 16 digest bytes as two uppercase hex digits. If
     * the algorithm is missing, digest stays null and the result is an empty string.
     */
    private fun md5Hex(data: ByteArray?): String {
        if (data == null) return ""

        var result: String

        var digest: ByteArray? = null

        try {
            val algorithm = MessageDigest.getInstance("MD5")
            algorithm.update(data)
            digest = algorithm.digest()
        } catch (e: NoSuchAlgorithmException) {
            e.message!!
        } catch (e: NullPointerException) {
            e.message!!
        }

        if (digest == null) {
            return ""
        }


        result = ""
        var i: Int
        i = 0
        while (i < digest.size) {
            var b = digest[i].toInt()
            // Bytes are signed, so negative values are moved into 0..255 before formatting. For
            // example, byte -1 becomes 255 and prints as "FF", and byte 10 prints as "0A".
            if (b < 0) b += 256
            var tmp = String.format(Locale.US, "%02X", b)
            result += tmp
            i++
        }

        return result
    }

    /** 디바이스 ID 바이트가 무효한 값인지 검사합니다 */
    fun isInvalidId(data: ByteArray?): Boolean {
        // Data is invalid when it is null, shorter than six bytes, or exactly equal to one of
        // these two six-byte patterns. A longer array that only begins with a pattern counts as
        // valid.
        val fullZero = byteArrayOf(0, 32, 0, 0, 0, 0)
        val bit321 = byteArrayOf(2, 0, 0, 0, 0, 0)
        // 없는 값인지 체크한다
        if (data == null || data.size < 6 || data.contentEquals(fullZero) || data.contentEquals(bit321)) {
            return true
        }
        return false
    }
}
