/*
 * Wraps the XecureAppShield singleton in a lazily created SecureManager singleton that holds a
 * Context. initialize configures the shield and stores the context. checkSecurityAsync does
 * nothing until a context is stored, by initialize or setContext. getSid and getToken read values
 * straight from the shield.
 */
package kr.co.garletia.domain.device

import android.annotation.SuppressLint
import android.content.Context
import com.nortevia.xas.XecureAppShield
import security.SecurityCallback
import app.brivatia.Logger
import config.AppConst
import kr.co.garletia.domain.utils.Utility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecureManager {

    private var context: Context? = null

    // 초기화
    @SuppressLint("StaticFieldLeak")
    fun initialize(context: Context) {
        this.context = context
        XecureAppShield.getInstance().setXASContext(AppConst.getXasDomain(), context.packageName, Utility.getAppVersionName(context), false)
    }

    /**
     * IO 스레드에서 앱 무결성(checkApp)을 검사하고 결과를 콜백에 전달
     */
    suspend fun checkSecurityAsync(callback: SecurityCallback) {
        Logger.debug("SecureManager", "checkSecurityAsync() - ${context}")
        // With no stored context, the callback is never called, so the caller gets no result at
        // all.
        context?.let { context ->
            withContext(Dispatchers.IO) {
                val onResult = XecureAppShield.getInstance().checkApp(context)
                // Both onResult and run are called on the IO thread, so any UI work in the
                // callback must switch threads itself.
                callback.onResult(onResult)
                callback.run()
            }
        }
    }

    fun getSid():String {
        return XecureAppShield.getInstance().sid
    }

    fun getToken():String {
        return XecureAppShield.getInstance().token
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    fun isContextSet(): Boolean {
        return context != null
    }

    companion object {

        private var instance: SecureManager? = null

        // 싱글톤 객체를 반환하는 함수
        fun getInstance(): SecureManager {
            // Checks again inside the lock so two threads cannot each create an instance.
            return instance ?: synchronized(this) {
                instance ?: SecureManager().also { instance = it }
            }
        }
    }

}
