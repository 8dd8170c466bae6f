/*
 * Runs one AppIronExpress verifyApp call off the main thread against a host and port taken from a
 * single address string, times the call, and reports the outcome to an InspectListener on the main
 * thread. The constructor parses the address once. doInBackground stores the elapsed time and any
 * AppIronException in fields, and onPostExecute passes them through deliverResult, which calls
 * exactly one of onSuccess, onError or onNoResult. Like any AsyncTask, an instance can be executed
 * only once.
 */
package kr.co.garletia.present.intro

import android.app.Activity
import android.os.AsyncTask
import com.eltenor.appironexpress.AppIronException
import com.eltenor.appironexpress.AppIronExpress
import com.eltenor.appironexpress.AppIronResult
import java.lang.ref.WeakReference

class AppInspectTask(
    private val mListener: InspectListener,
    private val checkId: String?,
    activity: Activity?,
    pInspectUrl: String
) : AsyncTask<Void?, Void?, AppIronResult?>() {

    interface InspectListener {
        fun onSuccess(id: String?, elapsed: Long, deviceId: String?, token: String?)
        fun onError(id: String?, elapsed: Long, errorCode: Int, message: String?)
        fun onNoResult()
    }

    /**
     * The activity is held weakly, so contextRef.get() may already be null when doInBackground
     * runs; that value is passed on to AppIronExpress as it is.
     */
    private val contextRef = WeakReference(activity)
    private val host: String
    private val port: Int

    private var elapsedMillis: Long = 0
    private var inspectError: AppIronException? = null

    constructor(
        pListener: InspectListener,
        activity: Activity?,
        pInspectUrl: String
    ) : this(pListener, null, activity, pInspectUrl)

    init {
        // "host:port", "[ipv6]:port" or a bare IPv6 address; the port defaults to 80
        val i = pInspectUrl.indexOf(":")
        // A string with no colon, or with a leading colon (i == 0), skips parsing and becomes the
        // host as a whole, on port 80.
        if (i > 0) {
            if (pInspectUrl.contains("]:")) {
                // Example: "[::1]:8443" splits into "[::1" and "8443", and substring(1) drops the
                // bracket, giving host "::1" and port 8443.
                val arrUrl = pInspectUrl.split("]:").toTypedArray()
                host = arrUrl[0].substring(1)
                this.port = arrUrl[1].toInt()
            } else if (countChar(pInspectUrl, ':') > 1) {
                host = pInspectUrl
                this.port = 80
            } else {
                host = pInspectUrl.substring(0, i)
                this.port = pInspectUrl.substring(i + 1).toInt()
            }
        } else {
            host = pInspectUrl
            this.port = 80
        }
        inspectError = null
    }

    override fun doInBackground(vararg params: Void?): AppIronResult? {
        var result: AppIronResult? = null
        elapsedMillis = 0
        val started = System.currentTimeMillis()
        try {
            result =
                AppIronExpress(contextRef.get(), host, this.port, 5000, 5000, 5).verifyApp()
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is AppIronException) {
                inspectError = e
            }
        } finally {
            elapsedMillis = System.currentTimeMillis() - started
        }
        return result
    }

    public override fun onPostExecute(result: AppIronResult?) {
        deliverResult(result)
    }


    /**
     * A non-null result means success; otherwise a stored exception gives onError, and neither
     * gives onNoResult.
     */
    private fun deliverResult(result: AppIronResult?) {
        if (result == null) {
            inspectError?.let {
                mListener.onError(checkId, elapsedMillis, it.errorCode, it.message)
                return
            }
            mListener.onNoResult()
            return
        }
        mListener.onSuccess(checkId, elapsedMillis, result.deviceId, result.token)
    }

    companion object {
        /**
         * Counts the occurrences of c. The constructor uses it to tell a bare IPv6 address from
         * host:port.
         */
        fun countChar(pStr: String, c: Char): Int {
            var i = 0
            for (element in pStr) {
                if (element == c) i++
            }
            return i
        }
    }
}
