package app.brivatia

import android.util.Base64
import kr.co.garletia.domain.utils.Utility
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding with Base64 text. The key string's UTF-8 bytes are the AES key (16, 24 or
 * 32 characters) and its first 16 bytes the IV. A key alias such as StorageManager's padded
 * 32-character one is used the same way; a null alias means the app's secret key (Utility.configValue). Both return null
 * when the text or key does not fit.
 */
object AesCipher {
    @JvmStatic
    fun encrypt(text: String?, key: String?): String? {
        if (text == null || key == null) return null
        return try {
            Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            Logger.error("AesCipher", "encrypt() - ${e.localizedMessage}")
            null
        }
    }

    @JvmStatic
    fun decrypt(text: String?, alias: String?): String? {
        if (text == null) return null
        return try {
            String(cipher(Cipher.DECRYPT_MODE, alias ?: Utility.configValue).doFinal(Base64.decode(text, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            Logger.error("AesCipher", "decrypt() - ${e.localizedMessage}")
            null
        }
    }

    private fun cipher(mode: Int, key: String): Cipher {
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        return Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(keyBytes.copyOf(16)))
        }
    }
}
