/*
 * Keeps a rolling list of network error and timeout records in the default shared preferences,
 * stored as one tab-joined string. init must run first: it sets mPref and fills errorLogs, which
 * most other methods dereference. onNetworkError and onNetworkTimeout each build a slash-separated
 * entry, append it, drop the oldest when over the cap, and write the whole list back at once.
 * startUpload copies the current list into uploadQueue; once that queue exists, later calls only
 * log.
 */
package app.diagnostics

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.brivatia.Logger
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kr.co.garletia.domain.utils.Utility
import storage.AppInfo
import storage.DeviceIdProvider

class NetworkErrorLogger {
    private var context: Context? = null
    lateinit var mPref: SharedPreferences

    var deviceId: String = ""
    private var userId: String? = ""
    var deviceModel: String = ""
    var osVersion: String = ""
    var carrierName: String = ""

    private var errorLogs: ArrayList<String>? = null
    private var uploadQueue: ArrayList<String>? = null

 


    companion object {
        const val TAG = "DEVLOG"
        /**
         * Cap on kept entries: adding a 21st entry removes the one at index 0, so the list is back
         * to 20 after each add.
         */
        const val MAX_ERROR_LOG_COUNT: Int = 20
    }

    fun init(context: Context?) {
        this.context = context
        mPref = PreferenceManager.getDefaultSharedPreferences(context!!)

        this.deviceId = DeviceIdProvider.getDeviceId(context)
        this.deviceModel = AppInfo.getDeviceModel()
        this.osVersion = AppInfo.getOsVersion()
        this.carrierName = AppInfo.getCarrierName()

        this.userId = mPref.getString("NetworkUserId", "")

        loadErrorLogList()
    }
 
    fun loadErrorLogList() {
        val logs = mPref.getString("NetworkErrorLogs", null)
        Logger.debug(TAG, "loadErrorLogList() - log string:$logs")
        // A missing or empty string gives an empty list rather than the single empty item that
        // splitting "" returns; "a\tb" gives [a, b].
        errorLogs =
            if (logs == null || logs.length == 0) ArrayList()
            else ArrayList(Regex("\t").split(logs))
        Logger.debug(TAG, "loadErrorLogList() - log list:$errorLogs")
    }

    /**
     * Empty entries are skipped and a tab goes only between kept ones, so ["a", "", "b"] gives
     * "a\tb" with no stray separators.
     */
    fun joinLogs(list: ArrayList<String>?): String {
        val builder = StringBuilder()
        for (log in list!!) {
            if (log.isNotEmpty()) {
                if (builder.isNotEmpty()) {
                    builder.append("\t")
                }
                builder.append(log)
            }
        }

        return builder.toString()
    }
 

    /**
     * Fields, in order: type, connected Y/N, network letter, current millis, encoded url, fixed
     * version string, error code, description or NULL, top frame Y/N. The url field is left out
     * when url is null or empty, so entries can have one field fewer.
     */
    fun buildLogEntry(type: String?, url: String?, errorCode: Int, errorDesc: String?, isTopFrame: Boolean): String {

        val builder = StringBuilder()

        builder.append(type)

        builder.append("/")
        builder.append(if (Utility.isNetworkConnected()) "Y" else "N")

        builder.append("/")
        // Codes 0, 1 and 2 map to M, W and E; any other value is written as N.
        when (Utility.getNetworkType()) {
            0 -> builder.append("M")
            1 -> builder.append("W")
            2 -> builder.append("E")
            else -> builder.append("N")
        }

        builder.append("/")
        builder.append(System.currentTimeMillis())

        if (url != null && url.isNotEmpty()) {
            // Stays as this placeholder if UTF-8 encoding throws, so the field is still present.
            var encoded = "URL_ENCODE_ERROR"
            try {
                encoded = URLEncoder.encode(url, "UTF-8")
            } catch (ignore: UnsupportedEncodingException) {
            }
            builder.append("/")
            builder.append(encoded)
        }

        builder.append("/")
        builder.append("4.2.7")

        builder.append("/")
        builder.append(errorCode)

        builder.append("/")
        builder.append(errorDesc ?: "NULL")

        builder.append("/")
        builder.append(if (isTopFrame) "Y" else "N")

        return builder.toString()
    }

    fun setUserId(uid: String) {
        Logger.debug(TAG, "setUserId() - uid:$uid")
        this.userId = uid
        mPref.edit().putString("NetworkUserId", userId).apply()
    }

    fun onNetworkError(
        failingUrl: String,
        errorCode: Int,
        errorDesc: String,
        isTopFrame: Boolean
    ) {
        Logger.debug(TAG, "onNetworkError()")

        // The entry is appended before trimming, so the newest record always survives and only the
        // oldest is dropped.
        errorLogs!!.add( buildLogEntry("E", failingUrl, errorCode, errorDesc, isTopFrame) )

        if(errorLogs!!.size > MAX_ERROR_LOG_COUNT)
            errorLogs!!.removeAt(0)

        saveErrorLogList()
    }

    fun saveErrorLogList(){
        val logs = joinLogs(errorLogs)
        mPref.edit().putString("NetworkErrorLogs", logs).apply()
        Logger.debug(TAG, "saveErrorLogList() - $logs")
    }

    fun startUpload() {
        Logger.debug(TAG, "startUpload() - Error Log Count:"+errorLogs!!.size)
        // A non-null queue means an upload was already started; the list is copied so later
        // additions to errorLogs do not change it.
        if (uploadQueue == null) {
            uploadQueue = ArrayList()
            uploadQueue!!.addAll(errorLogs!!)
            joinLogs(uploadQueue)

        } else {
            Logger.debug(TAG, "startUpload() - cancel upload - previous work exists")
        }
    }

    fun onAppStarted() {
        Logger.debug(TAG, "onAppStarted()")
        // An upload is started only when at least one entry is stored.
        if(errorLogs!!.size > 0)
            startUpload()
    }

    /*타임아웃*/
    fun onNetworkTimeout(failingUrl: String, errorCode: Int, errorDesc: String, isTopFrame: Boolean) {
        Logger.debug(TAG, "onNetworkTimeout()")
        
        // Same steps as onNetworkError, but the record is typed "T".
        errorLogs!!.add(buildLogEntry("T", failingUrl, errorCode, errorDesc, isTopFrame) )

        if(errorLogs!!.size > MAX_ERROR_LOG_COUNT)
            errorLogs!!.removeAt(0)

        saveErrorLogList()
    }
}
