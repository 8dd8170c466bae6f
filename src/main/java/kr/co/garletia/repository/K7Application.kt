/*
 * Keeps the one application instance in a companion field, set at the start of onCreate, and lets
 * any class reach it statically. Entries are set through the setters. The matching getters throw
 * when an entry is unset, so callers check hasMainActivity, isMainFragmentAlive and the like
 * first. onCreate starts the network error logger, the coupon manager, the foreground observer and
 * the push setup, in that order. A notice stored in noticeData waits until showNoticeIfNeeded
 * finds a current activity to show it over.
 */
package kr.co.garletia.repository

import app.coupon.CouponManager
import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.diagnostics.AppForegroundObserver
import app.diagnostics.NetworkErrorLogger
import kr.co.garletia.domain.push.PushManager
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
        /**
         * Reading instance or getInstance() before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var app: K7Application

        @get:JvmName("instanceOf")
        val instance: K7Application
            get() = app

        @JvmStatic
        fun getInstance(): K7Application = app
    }

    // Each registry entry is read and set both as a property and as get…/set… (the callers use
    // both); the property's own accessors take other JVM names so the two don't clash.
    private var currentActivityRef: Activity? = null
    private var mainActivityRef: MainActivity? = null
    private var mainFragmentRef: MainFragment? = null
    private var introActivityRef: IntroActivity? = null
    private var currentFragmentRef: Any? = null
    private var deepLink = ""

    /**
     * These getters use !!, so reading an unset entry throws NullPointerException. The has… checks
     * read the backing fields without that risk.
     */
    var currentActivity: Activity
        @JvmName("currentActivityOf") get() = currentActivityRef!!
        @JvmName("currentActivityOf") set(value) { currentActivityRef = value }
    var mainActivity: MainActivity
        @JvmName("mainActivityOf") get() = mainActivityRef!!
        @JvmName("mainActivityOf") set(value) { mainActivityRef = value }
    var mainFragment: MainFragment
        @JvmName("mainFragmentOf") get() = mainFragmentRef!!
        @JvmName("mainFragmentOf") set(value) { mainFragmentRef = value }
    var introActivity: IntroActivity
        @JvmName("introActivityOf") get() = introActivityRef!!
        @JvmName("introActivityOf") set(value) { introActivityRef = value }
    /**
     * The one entry that may be read while unset: it returns null instead of throwing.
     */
    var currentFragment: Any?
        @JvmName("currentFragmentOf") get() = currentFragmentRef
        @JvmName("currentFragmentOf") set(value) { currentFragmentRef = value }
    var deepLinkValue: String
        @JvmName("deepLinkValueOf") get() = deepLink
        @JvmName("deepLinkValueOf") set(value) { deepLink = value }

    fun getCurrentActivity() = currentActivity
    fun setCurrentActivity(activity: Activity) { currentActivity = activity }
    fun getMainActivity() = mainActivity
    fun getMainFragment() = mainFragment
    fun setMainFragment(fragment: MainFragment) { mainFragment = fragment }
    fun setCurrentFragment(fragment: Any?) { currentFragment = fragment }
    fun getDeepLinkValue() = deepLinkValue

    var noticeData: String? = null
    lateinit var networkErrorLogger: NetworkErrorLogger

    private var remoteBypass: String = ""
    private var pushReady = false
    private var noticeEnabled = true

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else so that instance and getInstance() work from here on,
        // including inside the initialisers below.
        app = this
        networkErrorLogger = NetworkErrorLogger().apply { init(this@K7Application) }
        CouponManager.getInstance().initialize(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppForegroundObserver())
        // Push: the SDK's setup and the device's registration with the push server.
        PushManager.manager.run { initialize(this@K7Application); start() }
    }

    fun getAppContext(): Context = applicationContext

    /** The current activity while there is one, else the application. */
    fun getCurrentContext(): Context = if (hasCurrentActivity()) currentActivity else this

    /**
     * isActivityInitialized and isDeviceIdAvailable give this same answer.
     */
    fun hasCurrentActivity() = currentActivityRef != null
    fun isActivityInitialized() = hasCurrentActivity()
    fun isDeviceIdAvailable() = hasCurrentActivity()

    fun hasMainActivity() = mainActivityRef != null
    fun isMainActivityInitialized() = hasMainActivity()
    /**
     * True only when the main activity is registered and is neither finishing nor destroyed; a
     * registered but destroyed activity gives false.
     */
    fun isMainActivityAlive() = hasMainActivity() && !mainActivity.isFinishing && !mainActivity.isDestroyed

    fun hasMainFragment() = mainFragmentRef != null
    fun isMainFragmentInitialized() = hasMainFragment()
    /**
     * isAdded is false once the fragment is detached, so a registered fragment can still give
     * false.
     */
    fun isMainFragmentAlive() = hasMainFragment() && mainFragment.isAdded

    /**
     * The script is only stored and handed back here; nothing in this class runs it.
     */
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
        // A disabled, absent or empty notice, or no current activity, returns false and leaves
        // noticeData as it is, so a later call can still show it.
        if (!noticeEnabled || notice.isNullOrEmpty() || !hasCurrentActivity()) return false
        // Cleared before showing so each notice is shown once. With noticeData "A" and an activity
        // present, the first call shows "A" and returns true; the next call returns false.
        noticeData = null
        CustomConfirmDialog.showMessage(currentActivity, notice)
        return true
    }
}
