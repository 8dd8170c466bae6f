/*
 * Stores app flags, a counter and a string in the private SharedPreferences file "AppSettings",
 * under one AppSetting_ key per value. Every setter goes through a put helper that commits
 * synchronously. Every getter goes through a get helper that returns the caller's default when the
 * key is absent or no preferences are loaded. Only the first-run and init-complete flags are
 * cached in memory, per object. The instance getter builds a new PushSettings on each access, so
 * two reads of instance do not share those caches.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import kr.co.garletia.repository.K7Application

class PushSettings() {

    private var context: Context? = null
    /**
     * Null only when the no-argument constructor was used; then every read returns its default and
     * every write is dropped.
     */
    private var prefs: SharedPreferences? = null
    private var tutorialVersion: String? = null

    /**
     * Null until the first isFirstRunAfterInstall call on this object; after that, the method
     * re-reads preferences on each call.
     */
    private var firstRunCache: Boolean? = null
    private var initCompleteCache: Boolean? = null

    companion object {
        private lateinit var mInstance: PushSettings

        @JvmField
        val versions = arrayOf("2.1.2")

        val instance: PushSettings
            get() {
                // The lock covers only the assignment: each read of instance creates a new object
                // and loads preferences again.
                synchronized(PushSettings::class.java) {
                    mInstance = PushSettings(K7Application.instance.getAppContext())
                }
                return mInstance
            }
    }

    /**
     * Returns true once per install, because the first call that sees the default true stores
     * false before returning. On a fresh install the first call returns true and writes false;
     * every later call, on this object or another, reads false.
     */
    fun isFirstRunAfterInstall(): Boolean {
        if(firstRunCache == null) {
            val firstRun = getBoolean("AppSetting_FirstRunAfterInstall", true)
            if(firstRun) {
                putBoolean("AppSetting_FirstRunAfterInstall", false)
            }
            firstRunCache = firstRun
        }
        else {
            firstRunCache = getBoolean("AppSetting_FirstRunAfterInstall", true)
        }
        return firstRunCache!!
    }

    fun getInitCompleteAfterInstall(): Boolean? {
        if (initCompleteCache == null) {
            // Defaults to false. Once read, the cached value is returned without reading
            // preferences again.
            val completed = getBoolean("AppSetting_InitCompleteAfterInstall", false)
            initCompleteCache = completed
        }
        return initCompleteCache
    }

    fun setInitCompleteAfterInstall(completed: Boolean?) {
        // The cache is set first, so the getter returns the value just passed. If null is passed,
        // the getter reads the stored value (false by default), caches it and writes it back, so
        // the !! cannot fail.
        initCompleteCache = completed
        putBoolean("AppSetting_InitCompleteAfterInstall", getInitCompleteAfterInstall()!!)
    }

    /**
     * Shake, like push, is on by default until a value is stored; the other feature flags here
     * default to off.
     */
    val isShakeEnabled: Boolean
        get(){
            return getBoolean("AppSetting_EnableShake", true)
        }

    val isReceiptModuleEnabled: Boolean
        get(){
            return getBoolean("AppSetting_EnableReceiptModule", false)
        }

    fun setReceiptModuleEnabled(enable: Boolean) {
        putBoolean("AppSetting_EnableReceiptModule", enable)
    }

    fun setReceiptAlarmFlag(flag: Boolean) {
        setReceiptAlarmFlagInternal(flag, true)
    }

    fun setReceiptAlarmFlagInternal(flag: Boolean, update: Boolean) {
        putBoolean("AppSetting_EnableReceiptAlarm", flag)
    }

    fun getReceiptAlarmFlag(): Boolean {
        return getBoolean("AppSetting_EnableReceiptAlarm", false)
    }

    fun setReceiptNotiFlag(flag: Boolean) {
        setReceiptNotiFlagInternal(flag, true)
    }

    fun setReceiptNotiFlagInternal(flag: Boolean, update: Boolean) {
        putBoolean("AppSetting_EnableReceiptNoti", flag)
    }

    fun getReceiptNotiFlag(): Boolean {
        return getBoolean("AppSetting_EnableReceiptNoti", false)
    }

    fun setRefreshFlag(flag: Boolean) {
        setRefreshFlagInternal(flag, true)
    }

    fun setRefreshFlagInternal(flag: Boolean, update: Boolean) {
        // 값을 저장하지 않음
    }

    fun setNightPush(enable: Boolean) {
        setNightPushInternal(enable, true)
    }

    fun setNightPushInternal(enable: Boolean, update: Boolean) {
        val currentMode = isNightPushEnabled
        putBoolean("AppSetting_EnableNightPush", enable)
    }

    val isNightPushEnabled: Boolean
        get(){
            return getBoolean("AppSetting_EnableNightPush", false)
        }

    fun setPushEnabled(enable: Boolean) {
        setPushEnabledInternal(enable, true)
    }

    fun setPushEnabledInternal(enable: Boolean, update: Boolean) {
        val currentMode = isPushEnabled
        putBoolean("AppSetting_EnablePush", enable)
    }

    val isPushEnabled: Boolean
        get(){
            return getBoolean("AppSetting_EnablePush", true)
        }

    fun setBeaconEnabled(enable: Boolean) {
        setBeaconEnabledInternal(enable, true)
    }

    fun setBeaconEnabledInternal(enable: Boolean, update: Boolean) {
        val currentMode = isBeaconEnabled
        putBoolean("AppSetting_EnableBeacon", enable)
    }

    val isBeaconEnabled: Boolean
        get(){
            return getBoolean("AppSetting_EnableBeacon", false)
        }

    fun setMarketPushEnabled(enable: Boolean) {
        setMarketPushEnabledInternal(enable, true)
    }

    fun setMarketPushEnabledInternal(enable: Boolean, update: Boolean) {
        val currentMode = isMarketPushEnabled
        putBoolean("AppSetting_EnableMarketPush", enable)
    }

    val isMarketPushEnabled: Boolean
        get(){
            return getBoolean("AppSetting_EnableMarketPush", false)
        }

    fun setMembersNativeLogin(enable: Boolean) {
        putBoolean("AppSetting_EnableMembersNativeLogin", enable)
    }

    val isMembersNativeLoginEnabled: Boolean
        get(){
            return getBoolean("AppSetting_EnableMembersNativeLogin", false)
        }

    fun setShakeEnabled(enable: Boolean) {
        putBoolean("AppSetting_EnableShake", enable)
    }

    fun setTutorialShowCount(count: Int) {
        putInt("AppSetting_TutorialShowCount", count)
    }

    /**
     * Kept in memory only; this value is never written to preferences.
     */
    fun setTutorialVersion(version: String?) {
        tutorialVersion = version
    }

    fun setTutorialShowVersion(version: String) {
        putString("AppSetting_TutorialShowVersion", version)
    }

    fun setPermissionInfoShown(shown: Boolean) {
        putBoolean("AppSetting_PermissionInfoShowVersion", shown)
    }

    fun isPermissionInfoShown(): Boolean {
        return getBoolean("AppSetting_PermissionInfoShowVersion", false)
    }

    fun setPushMarketingShown(shown: Boolean) {
        putBoolean("AppSetting_CheckPushMarketingShowVersion", shown)
    }

    fun isPushMarketingShown(): Boolean {
        return getBoolean("AppSetting_CheckPushMarketingShowVersion", false)
    }

    fun getTutorialShowCount(): Int {
        return getInt("AppSetting_TutorialShowCount", 0)
    }

    fun getTutorialShowVersion(): String? {
        return getString("AppSetting_TutorialShowVersion", null)
    }

    /**
     * A null key or missing preferences is ignored silently. commit() writes on the calling thread
     * before it returns.
     */
    private fun putBoolean(key: String?, value: Boolean) {
        if (key == null) return
        if (prefs == null) return

        prefs!!.edit().putBoolean(key, value).commit()
    }

    /**
     * Returns defaultValue for a null key, missing preferences or an absent key; getInt and
     * getString run the same checks in the same order.
     */
    private fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        if (key == null) return defaultValue
        if (prefs == null) return defaultValue
        if (prefs!!.contains(key)) {
            return prefs!!.getBoolean(key, defaultValue)
        }

        return defaultValue
    }

    private fun putInt(key: String?, value: Int) {
        if (key == null) return
        if (prefs == null) return

        prefs!!.edit().putInt(key, value).commit()
    }

    private fun getInt(key: String?, defaultValue: Int): Int {
        if (key == null) return defaultValue
        if (prefs == null) return defaultValue
        if (prefs!!.contains(key)) {
            return prefs!!.getInt(key, defaultValue)
        }

        return defaultValue
    }

    private fun putString(key: String?, value: String?) {
        if (key == null) return
        if (prefs == null) return

        prefs!!.edit().putString(key, value).commit()
    }

    private fun getString(key: String?, defaultValue: String?): String? {
        if (key == null) return defaultValue
        if (prefs == null) return defaultValue
        if (prefs!!.contains(key)) {
            return prefs!!.getString(key, defaultValue)
        }
        return defaultValue
    }

    /**
     * This is the constructor instance uses. A null context fails at the !! with a
     * NullPointerException before prefs is set.
     */
    constructor(context: Context?) : this() {
        this.context = context
        prefs = context!!.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
    }
}
