/*
 * Shows the permission explanation screen. On Android 13 and later, opening it requests the
 * notification permission, creates the default notification channel and reports the answer in a
 * toast. Pressing confirm records in PushSettings that the screen was shown and closes it, whether
 * or not permission was granted.
 */
package kr.co.garletia.present.intro

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import app.res.IdRes
import app.res.LayoutRes
import res.StringRes

import app.brivatia.Logger

import storage.PushSettings

class PermissionInfoActivity : AppCompatActivity() {
    private var logTag = "PermissionInfoActivity"

    private fun onConfirmClick() {
        PushSettings.instance.setPermissionInfoShown(true)
        finish()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun createDefaultChannel(context: Context) {
        // The channel id and name come from string resources. Creating a channel whose id already
        // exists updates that channel rather than adding a second one.
        val CHANNEL_ID = context.getString(StringRes.default_notification_channel_id)
        val CHANNEL_NAME = context.getString(StringRes.default_notification_channel_name)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager

        // The annotation only requires N, so this runtime check guards the NotificationChannel
        // calls, which need API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(
                notificationManager,
                NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
    }

    @RequiresApi(26)
    private fun createNotificationChannel(
        notificationManager: NotificationManager,
        channel: NotificationChannel) {
        notificationManager.createNotificationChannel(channel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_permissions)

        val btnConfirm: Button = findViewById(IdRes.btn_confirm)
        btnConfirm.setOnClickListener{onConfirmClick()}


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Logger.debug(logTag, "TIRAMISU~!!");

            // 1008 is the request code that onRequestPermissionsResult matches below. The call
            // returns at once, and the answer arrives later through that callback.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                1008
            )

            // The channel is created right after the request, without waiting for the user's
            // answer.
            createDefaultChannel(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1008 -> {
                var grantedPermissionList = ArrayList<String>()
                var deniedPermissionList = ArrayList<String>()
                // Results are paired with permissions by index. If grantResults is empty, both
                // lists stay empty and the else branch's toast is shown.
                for (i in grantResults.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedPermissionList.add(permissions[i])
                    } else {
                        deniedPermissionList.add(permissions[i])
                    }
                }

                // A single denied entry is enough to show the first toast.
                if( deniedPermissionList.size > 0) {
                    Toast.makeText(this, "\ud478\uc2dc \uc54c\ub9bc \uad8c\ud55c\uc774 \uac70\ubd80 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show()
                }
                else {
                    Toast.makeText(this, "\ud478\uc2dc \uc54c\ub9bc \uad8c\ud55c\uc774 \ud5c8\uc6a9 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }
}
