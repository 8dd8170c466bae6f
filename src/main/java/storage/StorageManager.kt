/*
 * Keeps named JSON objects of key/value pairs in EncryptedSharedPreferences, one string per data
 * name, and moves entries out of a plain legacy SharedPreferences file the first time they are
 * read or written. Callers get the instance through getOrCreate(), call init(), then use
 * readData(), writeData() and removeData(). Each of these looks in the encrypted file first and
 * falls back to the legacy file, decrypting names containing "_sec" with an alias from
 * buildKeyAlias(). The legacy copy is deleted once the data is in the encrypted file. The name
 * "Dataname_WebSession_sec" is kept only in memory.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.brivatia.AesCipher
import app.brivatia.Logger
import kr.co.garletia.repository.K7Application
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * One shared instance holds the cached encrypted preferences and the in-memory web session, so
 * both last only as long as the object.
 */
class StorageManager {
    private var context: Context? = null
    /**
     * JSON text for "Dataname_WebSession_sec"; never written to either preferences file, and
     * cleared by init() and removeData().
     */
    private var webSessionData: String? = null
    /**
     * Created on first use by getEncryptedPrefs() and reused afterwards.
     */
    private var encryptedPrefs: SharedPreferences? = null

    companion object {
        private const val TAG = "StorageManager"
        private const val ESP_FILE_NAME = "StorageManager_ESP"
        private const val LEGACY_PREFS_NAME = "StorageManager"

        @JvmStatic var instance: StorageManager? = null

        @JvmStatic
        fun getOrCreate(): StorageManager = instance ?: synchronized(this) {
            instance ?: StorageManager().also { instance = it }
        }
    }

    fun init(context: Context) {
        this.context = context
        // Calling init() again drops any web session held in memory.
        webSessionData = null
        try {
            // A failure here is only printed; encryptedPrefs stays null, so the next
            // getEncryptedPrefs() call tries again and throws.
            getEncryptedPrefs()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Key alias used by the legacy storage: "StorageManager_<dataName>" padded or cut to 32 characters
    fun buildKeyAlias(dataName: String): String {
        // For example "token" gives "StorageManager_token" (20 characters) followed by 12 spaces,
        // while a 20-character name gives 35 characters, which the next step cuts to 32.
        var keyAlias = String.format(
            Locale.KOREA,
            "%1\$-32s",
            String.format(Locale.KOREA, "StorageManager_%s", dataName)
        )
        if (keyAlias.length > 32) {
            keyAlias = keyAlias.substring(0, 32)
        }
        return keyAlias
    }

    fun getEncryptedPrefs(): SharedPreferences {
        if (encryptedPrefs == null) {
            try {
                val context = K7Application.getInstance()
                // Key names are encrypted with AES-256-SIV, which is deterministic, so getString
                // can find an entry by name; values use AES-256-GCM.
                val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()

                encryptedPrefs = EncryptedSharedPreferences.create(
                    context,
                    ESP_FILE_NAME,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "Failed to initialize EncryptedSharedPreferences", e)
                // Rethrown so that callers of readData(), writeData() and removeData() see the
                // failure instead of an unusable store.
                throw RuntimeException("Storage Security Initialization Failed", e)
            }
        }
        return encryptedPrefs!!
    }

    fun getLegacyPrefs(): SharedPreferences {
        return K7Application.getInstance()
            .getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun readData(dataName: String?, key: String, defaultValue: Any?): Any? {
        var defaultValue = defaultValue
        // Null or empty names are rejected and the caller's default is returned.
        if (dataName.isNullOrEmpty()) {
            Logger.error(TAG, "readData() - invalid data name")
            return defaultValue
        }

        // Handle Web Session (Volatile memory)
        if ("Dataname_WebSession_sec" == dataName) {
            // Web session reads bypass both preferences files and the debug log.
            return getWebSessionValue(key, defaultValue)
        }

        Logger.debugFormat(TAG, "readData() - dataName:%s, key:%s", dataName, key)

        // --- Migration Logic (Legacy -> Encrypted) ---
        val prefs = getEncryptedPrefs()
        // Null means the encrypted file has no entry; a stored empty string is not null and does
        // not trigger migration.
        var resultJsonString = prefs.getString(dataName, null)

        if (resultJsonString == null) {
            val legacyPrefs = getLegacyPrefs()
            val legacyData = legacyPrefs.getString(dataName, null)

            // An empty legacy string counts as no data and stays in the legacy file.
            if (!legacyData.isNullOrEmpty()) {
                Logger.info(TAG, "Migrating Legacy Data: $dataName")
                if (dataName.contains("_sec")) {
                    try {
                        val tmpKeyAlias = buildKeyAlias(dataName)
                        resultJsonString =
                            AesCipher.decrypt(legacyData, tmpKeyAlias)
                    } catch (e: Exception) {
                        // On failure resultJsonString stays null, so nothing is migrated, the
                        // legacy entry is kept and the default is returned.
                        Logger.errorWithThrowable(TAG, "Legacy Decryption Failed for $dataName", e)
                    }
                } else {
                    resultJsonString = legacyData
                }
                if (!resultJsonString.isNullOrEmpty()) {
                    // The copy to the encrypted file comes before the legacy removal, so the entry
                    // is not dropped from both; apply() writes each change to disk asynchronously.
                    getEncryptedPrefs().edit().putString(dataName, resultJsonString).apply()
                    getLegacyPrefs().edit().remove(dataName).apply()
                }
            }
        }

        // --- Parsing Logic ---
        if (!resultJsonString.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject(resultJsonString)
                // Example: stored {"id":5} with key "id" yields 5 as parsed by JSONObject, while
                // key "name" yields defaultValue.
                defaultValue = if (jsonObject.has(key)) {
                    jsonObject[key]
                } else {
                    defaultValue
                }
                // Values of secure data names are not written to the log
                val resultOut = if (dataName.contains("_sec")) "****" else (defaultValue?.toString() ?: null)
                Logger.debug(TAG, "readData() - result - " + resultOut)
            } catch (e: JSONException) {
                // Unparseable text leaves defaultValue unchanged, and it is returned.
                Logger.debug(TAG, "readData() - JSON parse error - " + dataName + " - " + e.localizedMessage)
            }
        }

        return defaultValue
    }

    fun writeData(dataName: String?, key: String, value: Any?) {
        if (dataName.isNullOrEmpty()) {
            Logger.error(TAG, "writeData() - invalid data name")
            return
        }

        // Values of secure data names are not written to the log
        val valueOut = if (dataName.contains("_sec")) "****" else value?.toString() ?: "null"
        Logger.debugFormat(TAG, "writeData() - dataName:%s, key:%s, value:%s", dataName, key, valueOut)

        // 1. Load Existing JSON Data
        var currentJsonString: String?

        if ("Dataname_WebSession_sec" == dataName) {
            // Web session writes merge into the in-memory JSON instead of a file.
            currentJsonString = webSessionData
        } else {
            // Check EncryptedPrefs first
            val prefs = getEncryptedPrefs()
            currentJsonString = prefs.getString(dataName, null)

            // Fallback: Check Legacy if new store has no entry (migration step before write)
            if (currentJsonString == null) {
                // Same legacy fallback as readData(), but the legacy entry is removed only after
                // the merged JSON is saved below.
                val legacyData = getLegacyPrefs().getString(dataName, null)
                if (!legacyData.isNullOrEmpty()) {
                    // Need to decrypt if it was legacy encrypted
                    if (dataName.contains("_sec")) {
                        try {
                            val tmpKeyAlias = buildKeyAlias(dataName)
                            currentJsonString =
                                AesCipher.decrypt(legacyData, tmpKeyAlias)
                        } catch (e: Exception) {
                            Logger.errorWithThrowable(TAG, "Legacy Decryption Failed for $dataName", e)
                        }
                    } else {
                        currentJsonString = legacyData
                    }
                }
            }
        }

        var jsonObject: JSONObject
        if (currentJsonString.isNullOrEmpty()) {
            jsonObject = JSONObject()
        } else {
            try {
                jsonObject = JSONObject(currentJsonString)
            } catch (e: JSONException) {
                // Text that is not a JSON object is replaced by an empty object, so only the new
                // key is kept after the write.
                jsonObject = JSONObject()
            }
        }

        try {
            // Android's JSONObject.put removes the key when value is null and throws JSONException
            // for NaN or infinite numbers.
            jsonObject.put(key, value)
            val newJsonString = jsonObject.toString()

            // 2. Save Logic
            if ("Dataname_WebSession_sec" == dataName) {
                webSessionData = newJsonString
            } else {
                val prefs = getEncryptedPrefs()
                // The whole merged object is rewritten under the data name, keeping other keys
                // already stored there.
                prefs.edit().putString(dataName, newJsonString).apply()

                // Clean up legacy data
                if (getLegacyPrefs().contains(dataName)) {
                    getLegacyPrefs().edit().remove(dataName).apply()
                }
            }
        } catch (e: JSONException) {
            // On this exception nothing is saved and any legacy entry stays in place.
            Logger.debug(TAG, "writeData() - exception - " + dataName + " - " + e.localizedMessage)
        }
    }

    fun getWebSessionValue(key: String, defaultValue: Any?): Any? {
        var outValue = defaultValue
        // A null or empty session, unparseable JSON or an absent key all return defaultValue.
        if (!webSessionData.isNullOrEmpty()) {
            try {
                val json = JSONObject(webSessionData!!)
                if (json.has(key)) {
                    outValue = json[key]
                }
            } catch (e: JSONException) {
            }
        }
        return outValue
    }

    fun removeData(dataName: String?) {
        if (dataName.isNullOrEmpty()) {
            Logger.error(TAG, "removeData() - invalid data name")
            return
        }

        Logger.debugFormat(TAG, "removeData() - dataName:%s", dataName)

        // Removing the web session only clears memory; other names are deleted from both files.
        if ("Dataname_WebSession_sec" == dataName) {
            webSessionData = null
        } else {
            getEncryptedPrefs().edit().remove(dataName).apply()
            // Also remove legacy data
            getLegacyPrefs().edit().remove(dataName).apply()
        }
    }
}
