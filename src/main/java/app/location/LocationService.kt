/*
 * Gives callers a single location fix through the platform LocationManager, using one shared
 * instance that must get init before any other member is used. getLocation first hands over a last
 * known fix if one exists. Otherwise it registers this object for updates from one provider,
 * records which one in mStatus, and queues the callback with a timeout task. The first
 * onLocationChanged delivers the fix and resets the state. If the timeout fires first, a GPS
 * request is retried with the network provider and a network request ends with null. While a
 * request is pending, new getLocation calls return false.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import app.brivatia.Logger
import kr.co.garletia.domain.utils.Utility
import androidx.core.content.ContextCompat
import task.Cancellable

class LocationService : LocationListener {

    companion object {
        private var instance: LocationService? = null

        /**
         * Creates the instance at most once, under the class lock, so concurrent first calls share
         * one object.
         */
        fun getInstance(): LocationService? {
            synchronized(LocationService::class.java) {
                if (instance == null)
                    instance = LocationService()
            }
            return instance
        }
    }

    /**
     * Status codes stored in mStatus; only the two non-zero values mean updates are registered
     * with the LocationManager.
     */
    private val _STATUS_NONE: Int = 0
    private val _STATUS_GPS_REQUESTED: Int = 1
    private val _STATUS_NETWORK_REQUESTED: Int = 2

    private val mListeners = ArrayList<LocationCallback>(); // 한번에 여러개의 Listener에서 요청해도 하나만 Listener Invoke
    /**
     * Holds one of the _STATUS_ values. Anything other than _STATUS_NONE means an update request
     * is pending, and new getLocation calls are rejected.
     */
    private var mStatus: Int = 0
    private lateinit var mContext: Context
    private lateinit var mLocationManager: LocationManager

    /**
     * Must run before any property or getLocation is used, because both lateinit fields are read
     * directly and throw if unset.
     */
    fun init(ctx: Context) {
        mContext = ctx
        mLocationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * GPS needs fine permission, while the network check below accepts either fine or coarse.
     */
    val isGpsEnabled: Boolean
        get() {
            if (!_checkInitialized()) return false // init 실패
            if (!hasFinePermission) return false
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

    val isNetworkEnabled: Boolean
        get() {
            if (!_checkInitialized()) return false // init 실패
            if (!hasFinePermission && !hasCoarsePermission) return false // 권한 Check
            return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

    /**
     * 위치정보 결과를 받는 Callback. 위치를 얻지 못한 경우 null이 전달됨
     */
    abstract class LocationCallback {
        abstract fun onLocation(location: Location?)
        var cancellable: Cancellable? = null
    }

    val hasFinePermission: Boolean
        get() {
            return ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

    val hasCoarsePermission: Boolean
        get() {
            return ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Timer 중지, 위치정보 전달 및 Listener 클리어
     */
    private fun _cleanUpOnSuccess(location: Location) {
        // Status is reset and updates removed before the callbacks run, so a callback may start a
        // new getLocation from inside onLocation.
        mStatus = _STATUS_NONE;
        mLocationManager.removeUpdates(this);
        // Cancels each listener's pending timeout task before delivering the fix.
        mListeners.forEach {
            val cancellable = it.cancellable;
            if (cancellable != null)
                cancellable.cancel();
            it.onLocation(location);
        }
        mListeners.clear()
    }

    /**
     * The first update ends the request; later fixes need another getLocation call.
     */
    override fun onLocationChanged(location: Location) {
        _cleanUpOnSuccess(location);
    }

    override fun onStatusChanged(s: String, i: Int, bundle: Bundle) {
    }

    override fun onProviderDisabled(s: String) {
    }

    override fun onProviderEnabled(s: String) {
    }

    /**
     * Throws instead of returning false when init was not called, so callers only ever see true
     * here.
     */
    private fun _checkInitialized(): Boolean {
        if (!::mContext.isInitialized) {
            throw UninitializedPropertyAccessException("lateinit property mContext has not been initialized")
        }
        if (!::mLocationManager.isInitialized) {
            throw UninitializedPropertyAccessException("lateinit property mLocationManager has not been initialized")
        }
        return true
    }

	/**
	 * Timer로 호출되는 함수.
	 */
    private fun _onTimerExpired(listener: LocationCallback) {
        Logger.debugFormat("LocationSvcManager", "getLocation() - Timer Expired : %d", mStatus)
        // Stops updates and drops this listener before deciding what to do next; clearing
        // cancellable keeps the finished task from being cancelled later.
        mLocationManager.removeUpdates(this)
        mListeners.remove(listener)
        listener.cancellable = null

        when (mStatus) {
            // Network was the last resort, so the listener gets null and the service is idle
            // again.
            _STATUS_NETWORK_REQUESTED -> {
                mStatus = _STATUS_NONE;
                listener.onLocation(null); // 자동 Cancel 되었으므로 null Param
            }
            // After a GPS timeout, mStatus stays GPS_REQUESTED until the posted block runs 100
            // later, so other getLocation calls are rejected in that gap; the block then resets
            // the status and retries the same listener with the network provider.
            _STATUS_GPS_REQUESTED -> {
                Utility.postDelayed({
                    mStatus = _STATUS_NONE;
                    getLocation(LocationManager.NETWORK_PROVIDER, listener);
                }, 100)

            }
        }
    }

    /**
     * getLastKnownLocation()으로 마지막 위치정보가 있으면 바로 전달하고, 없으면 위치요청 후
     * 3초간 onLocationChanged(...)로 갱신된 정보가 도착하는지 기다림.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(provider: String?, listener:LocationCallback): Boolean {
        if (!_checkInitialized())
            return false

        if (mStatus != _STATUS_NONE) {
            Logger.error("LocationSvcManager", "getLocation() - Manager Status is not None")
            return false;
        }

        // Stays 0 unless an update request is actually made below.
        var nTimeoutMilis = 0;

        // Either fine or coarse permission is enough; without both, false is returned and the
        // listener is never called.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }

        var lastKnownLocation: Location? = null
        // With provider null, GPS is tried first and network only if GPS has no fix; with
        // "network", only network is read. Any other string, such as "passive", skips GPS here but
        // still reads network below.
        if (provider == null || provider == LocationManager.GPS_PROVIDER) {
            lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }

        if (lastKnownLocation == null || provider == LocationManager.NETWORK_PROVIDER) {
            lastKnownLocation =
                    mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }



        // A cached fix is delivered synchronously, with no update request and no timer.
        if (lastKnownLocation != null) {
            listener.onLocation(lastKnownLocation)
            return true
        } else {
            if (provider == null || provider == LocationManager.GPS_PROVIDER) {
                if (isGpsEnabled) {
                    mLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            1000,
                            1f,
                            this
                    ) // intervals are specified in milliseconds
                    mStatus = _STATUS_GPS_REQUESTED;
                    nTimeoutMilis = 3000;
                }
            }

            // Network is only requested when GPS was not, so at most one provider is registered at
            // a time.
            if (mStatus == _STATUS_NONE && (provider == null || provider == LocationManager.NETWORK_PROVIDER)) {
                if (isNetworkEnabled) {
                    mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            1000,
                            1f,
                            this
                    ) // intervals are specified in milliseconds
                    mStatus = _STATUS_NETWORK_REQUESTED;
                    nTimeoutMilis = 3000;
                }
            }
        }


        // No request was started, for example when provider is "passive" or both providers are
        // off, so the listener gets null now and false is returned.
        if (mStatus == _STATUS_NONE) {
            if (!isGpsEnabled && !isNetworkEnabled) {
                Logger.info("LocationSvcManager", "getLocation() - Location service is off")
            } else {
                Logger.info("LocationSvcManager", "getLocation() - Requested provider's location service is off - " + (provider ?: "null"))
            }
            listener.onLocation(null);
        }

        Logger.debugFormat("LocationSvcManager", "getLocation() - Manager Status : %d", mStatus);

        if (mStatus == _STATUS_GPS_REQUESTED || mStatus == _STATUS_NETWORK_REQUESTED) {
            // Guards against adding the same callback twice; the stored cancellable lets
            // _cleanUpOnSuccess stop the timeout once a fix arrives.
            if (!mListeners.contains(listener))
                mListeners.add(listener);
            listener.cancellable = Utility.scheduleTask({ _onTimerExpired(listener) }, nTimeoutMilis);
            return true;
        }

        return false
    }
}
