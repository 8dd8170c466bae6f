package kr.co.garletia.repository

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.diagnostics.AppForegroundObserver
import app.diagnostics.NetworkErrorLogger
import kr.co.garletia.present.dialogs.CustomConfirmDialog
import kr.co.garletia.present.intro.IntroActivity
import kr.co.garletia.present.main.MainActivity
import kr.co.garletia.present.main.MainFragment

/**
 * The Application: the registry of the app's current, main and intro activity, its main and current
 * fragment, the deep link that waits for the main page, and the notice that waits for the intro.
 */
class K7Application : Application() {

    companion object {
        private lateinit var app: K7Application

        @get:JvmName("instanceOf")
        val instance: K7Application
            get() = app

        @JvmStatic
        fun getInstance(): K7Application = app
    }

    lateinit var currentActivity: Activity
    lateinit var mainActivity: MainActivity
    lateinit var mainFragment: MainFragment
    lateinit var introActivity: IntroActivity
    var currentFragment: Any? = null
    var deepLinkValue: String = ""
    var noticeData: String? = null
    lateinit var networkErrorLogger: NetworkErrorLogger

    private var remoteBypass: String = ""
    private var pushReady = false
    private var noticeEnabled = true

    override fun onCreate() {
        super.onCreate()
        app = this
        networkErrorLogger = NetworkErrorLogger()
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppForegroundObserver())
    }

    fun getAppContext(): Context = applicationContext

    /** The current activity while there is one, else the application. */
    fun getCurrentContext(): Context = if (hasCurrentActivity()) currentActivity else this

    fun hasCurrentActivity() = ::currentActivity.isInitialized
    fun isActivityInitialized() = hasCurrentActivity()
    fun isDeviceIdAvailable() = hasCurrentActivity()

    fun hasMainActivity() = ::mainActivity.isInitialized
    fun isMainActivityInitialized() = hasMainActivity()
    fun isMainActivityAlive() = hasMainActivity() && !mainActivity.isFinishing && !mainActivity.isDestroyed

    fun hasMainFragment() = ::mainFragment.isInitialized
    fun isMainFragmentInitialized() = hasMainFragment()
    fun isMainFragmentAlive() = hasMainFragment() && mainFragment.isAdded

    fun getRemoteBypass() = remoteBypass
    fun setRemoteBypass(script: String) {
        remoteBypass = script
    }

    fun isPushReady() = pushReady
    fun setPushReady(ready: Boolean) {
        pushReady = ready
    }

    fun setNoticeEnabled(enabled: Boolean) {
        noticeEnabled = enabled
    }

    /** Shows the waiting notice over the current activity; true when it is shown. */
    fun showNoticeIfNeeded(): Boolean {
        val notice = noticeData
        if (!noticeEnabled || notice.isNullOrEmpty() || !hasCurrentActivity()) return false
        noticeData = null
        CustomConfirmDialog.showMessage(currentActivity, notice)
        return true
    }
}
