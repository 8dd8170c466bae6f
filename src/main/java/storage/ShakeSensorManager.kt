/*
 * Detects shakes from accelerometer samples and notifies listeners that are held weakly. For each
 * sample, onSensorChanged measures how far the reading moved from the previous one, then checks
 * every Registration. A listener fires when the movement reaches its threshold on requiredCount
 * qualifying samples, each within startTimeMs of the previous one; after firing it is skipped for
 * windowMs. init needs a non-null context and stores the system SensorManager and the default
 * accelerometer.
 */
package storage

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kr.co.garletia.domain.plugin.RequestToWebHandler
import app.brivatia.Logger
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class ShakeSensorManager : SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var context: Context? = null
    /**
     * Because these start at -1, the first sample is compared with (-1, -1, -1) rather than with a
     * real reading.
     */
    private var lastX = -1.0f
    private var lastY = -1.0f
    private var lastZ = -1.0f
    /**
     * Null until the first registerListener call. onSensorChanged treats null and empty the same
     * way and only records the sample.
     */
    private var listeners: ArrayList<Registration>? = null
    private var lastShakeTime: Long = 0
    private var debounceMs = 350
    private var shakeCount = 3
    private var resetWindowMs = 500
    private var minIntervalMs = 100
    private var timeWindowMs = 1000
    private var lastSampleTime: Long = 0

    companion object Companion {
        private var instance: ShakeSensorManager? = null

        fun getInstance(): ShakeSensorManager {
            return instance ?: synchronized(this) {
                instance ?: ShakeSensorManager().also { instance = it }
            }
        }
    }

    interface ShakeEventListener {
        fun shakeEventOccurred()
    }

    inner class Registration {
        var threshold: Float = 0f
        var minIntervalMs: Long = 0
        var lastFireTime: Long = 0
        /**
         * Only Registration itself can change this, and nothing in it does, so a fire always needs
         * two qualifying samples.
         */
        var requiredCount: Int = 2
            private set
        var count: Int = 0
        var lastSampleTime: Long = 0
        var windowMs: Long = 0
        var startTimeMs: Long = 0
        /**
         * Held weakly so a registration does not keep its listener alive. A cleared reference is
         * removed on the next sample that reaches its threshold.
         */
        var listenerRef: WeakReference<ShakeEventListener>? = null
    }

    fun init(context: Context?) {
        this.context = context
        sensorManager = context!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    fun registerListener(
        threshold: Float,
        minIntervalMs: Long,
        windowMs: Long,
        listener: ShakeEventListener
    ) {
        if (listeners == null) {
            listeners = arrayListOf()
        }
        var effectiveTh = threshold
        var effectiveInt = minIntervalMs
        var effectiveWin = windowMs
        // A zero argument selects the default: threshold 30, interval 100 ms, window 5000 ms.
        if (effectiveTh == 0f) effectiveTh = 30f
        if (effectiveInt == 0L) effectiveInt = 100
        if (effectiveWin == 0L) effectiveWin = 5000
        // Registering the same listener object again (compared by identity) is ignored, and the
        // first registration's values stay.
        for (registration in listeners!!) {
            if (registration.listenerRef?.get() === listener) {
                return
            }
        }

        val registration = Registration().apply {
            this.threshold = effectiveTh
            this.minIntervalMs = effectiveInt
            this.windowMs = effectiveWin
            this.listenerRef = WeakReference(listener)
            count = 0            // 0부터 시작
            lastSampleTime = 0
            // 2000 ms is the longest gap allowed between qualifying samples for them to count
            // toward one shake.
            startTimeMs = 2000
        }
        listeners?.add(registration)
    }

    /**
     * Removes only the first registration whose listener equals the given object. If no listener
     * matches, the list is left unchanged.
     */
    fun unregisterListener(listener: RequestToWebHandler?) {
        if(listeners == null) return
        var idx = 0
        var found = false
        for (registration in listeners!!) {
            if (registration.listenerRef!!.get() == listener) {
                found = true
                break
            }
            idx += 1
        }

        if (found) {
            listeners?.removeAt(idx)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val now = System.currentTimeMillis()

            // 마지막 흔들림 이후 resetWindowMs가 지나면 카운터 리셋
            if (now - lastShakeTime > resetWindowMs) {
                shakeCount = 0
            }

            lastSampleTime = now

            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]

            val dx = abs(x - lastX)
            val dy = abs(y - lastY)
            val dz = abs(z - lastZ)
            var acceleration = 0.0

            // If every axis changed by 2 or less, the sample counts as no movement; otherwise the
            // Euclidean length of the change is used. For example, deltas of 3, 0 and 4 give 5.0.
            if (dx > 2.0f || dy > 2.0f || dz > 2.0f) {
                acceleration = sqrt(dx.toDouble().pow(2.0) + dy.toDouble().pow(2.0) + dz.toDouble().pow(2.0))
            }

            // Cleared registrations are collected here and removed after the loop, because
            // removing from the ArrayList while iterating over it would throw
            // ConcurrentModificationException.
            val listenersToRemove = ArrayList<Registration>()

            if (listeners == null) {
                lastX = x
                lastY = y
                lastZ = z
                return
            }

            if (listeners!!.size <= 0) {
                lastX = x
                lastY = y
                lastZ = z
                return
            }

            for (registration in listeners!!)
            {
                // 1. 가속도 임계값 검사 - 사용자가 지정한 값보다 낮으면 패스한다
                if (acceleration < registration.threshold) continue

                // 2. WeakReference 검사 - ShakeEventListener에서 해제된 리스너는 못받기 때문에 제거해주고 패스한다
                val listener = registration.listenerRef!!.get()
                if (listener == null) {
                    listenersToRemove.add(registration)
                    continue
                }

                // 3. 리스너 쿨다운 검사 - 마지막 fire 이후 windowMs가 지나지 않았으면 패스한다
                if (now - registration.lastFireTime < registration.windowMs) continue

                // 4. 누적 카운터 step
                // 직전 샘플 이후 startTimeMs가 지나지 않았으면 누적
                if (now - registration.lastSampleTime < registration.startTimeMs) {
                    registration.count += 1
                }
                else {
                    // 지났으면 이번 신호부터 다시 세므로 카운터를 1로 설정
                    registration.count = 1
                }

                Logger.instance.debugFormat(
                    "ShakeManager",
                    "onSensorChanged - Loop - reCnt:%d, trCnt:%d",
                    registration.count, registration.requiredCount)

                // 5. 연속 샘플 조건 체크 - 충족되면 카운터를 0으로 리셋하고 fire
                if (registration.count == registration.requiredCount) {
                    registration.lastFireTime = now
                    registration.count = 0
                    // Resetting lastSampleTime to 0 makes the first qualifying sample after the
                    // cooldown start a new count at 1.
                    registration.lastSampleTime = 0
                    Logger.instance.info("ShakeManager", "onSensorChanged - fire")
                    listener.shakeEventOccurred()
                }
                // 아직 조건이 충족되지 못한 경우
                else {
                    // 샘플 시간만 업데이트함
                    registration.lastSampleTime = now
                }
            }

            // 해제된 리스너를 목록에서 삭제해 준다
            for (registration in listenersToRemove) {
                listeners?.remove(registration)
            }
            // The previous reading moves forward on every accelerometer sample, whether or not a
            // listener fired.
            lastX = x
            lastY = y
            lastZ = z
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }
}
