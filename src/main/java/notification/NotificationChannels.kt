/*
 * Creates or deletes Android notification channels by id to match on/off switches. Each public
 * call ends in setChannel, which does nothing without a context, below Android 8, or without a
 * NotificationManager.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * The app's notification channels, kept in step with the push switches: the default channel always
 * exists, and the push, marketing and night channels exist while their switch is on. A null context
 * (no activity on screen) changes nothing.
 */
class NotificationChannels {
    companion object {
        const val CHANNEL_DEFAULT = "default"
        const val CHANNEL_PUSH = "push"
        const val CHANNEL_MARKETING = "marketing"
        const val CHANNEL_NIGHT = "night"

        @JvmStatic
        val instance = NotificationChannels()
    }

    /**
     * Only ensures the default channel exists; the other channels stay as the switch setters last
     * left them.
     */
    fun syncChannels(context: Context?) {
        setChannel(context, CHANNEL_DEFAULT, "기본 알림", true)
    }

    fun setPushEnabled(context: Context?, enabled: Boolean) = setChannel(context, CHANNEL_PUSH, "앱 푸시 알림", enabled)

    fun setMarketPushEnabled(context: Context?, enabled: Boolean) = setChannel(context, CHANNEL_MARKETING, "혜택 알림", enabled)

    fun setNightPushEnabled(context: Context?, enabled: Boolean) = setChannel(context, CHANNEL_NIGHT, "야간 알림", enabled)

    private fun setChannel(context: Context?, id: String, name: String, enabled: Boolean) {
        // Channels exist only from Android 8 (API 26), so older devices skip the call.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        if (enabled) {
            manager.createNotificationChannel(NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT))
        } else {
            // After the delete no channel with this id exists, so notifications posted to it are
            // not shown until it is created again.
            manager.deleteNotificationChannel(id)
        }
    }
}
