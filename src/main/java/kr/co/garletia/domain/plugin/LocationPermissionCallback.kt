/*
 * Handles the answer to a fine-location permission request made for the web layer. If it is
 * granted and a provider is enabled, the callback gets true; if GPS and network are both off, Play
 * services checks the location settings and, when this can be resolved, launches the system
 * resolution dialog with the callback id kept in the activity intent. A refusal shows a confirm
 * dialog whose settings and cancel buttons both answer false. Results without exactly one
 * permission and one grant get no callback.
 */
package kr.co.garletia.domain.plugin

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri

import unnamed.PermissionResultRunnable

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import kr.co.garletia.present.dialogs.CustomConfirmDialog
import kr.co.garletia.present.webview.HybridWebView

class LocationPermissionCallback(
    private val context: Context,
    private val web: RequestFromWeb,
    private val callbackId: String,
    private val view: HybridWebView
) : PermissionResultRunnable() {
    override fun onRequestPermissionsResult(
        permissions: Array<String>?,
        grantResults: IntArray?
    ) {
        if( permissions != null &&
            permissions.size == 1 &&
            grantResults != null &&
            grantResults.size == 1 ){

            // A grant for a permission other than ACCESS_FINE_LOCATION also takes the else branch
            // and shows the settings dialog.
            if ((permissions[0] ?: "") == Manifest.permission.ACCESS_FINE_LOCATION &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                // permission granted; check the location settings
                val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                // Settings are checked only when both providers are off; one enabled provider is
                // enough to answer true.
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ) {
                    // Location Provider is not available
                    "locationRequest $callbackId"

                    // High accuracy with a 10000 ms interval and a 5000 ms fastest interval.
                    val locationRequest = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(10000L)
                        .setFastestInterval(5000L)

                    val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

                    val client = LocationServices.getSettingsClient(view.context)
                    // The check runs asynchronously; the complete and success listeners are empty,
                    // so a passing check sends nothing to the web callback.
                    val task = client.checkLocationSettings(builder.build())
                    task.addOnCompleteListener { }
                    task.addOnSuccessListener {}
                    // A failure that is not a ResolvableApiException is dropped without answering
                    // the web callback.
                    task.addOnFailureListener { exception ->
                        if (exception is ResolvableApiException) {
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.

                            // Show the dialog by calling startResolutionForResult();
                            // the callback id is kept in the activity intent's data.
                            (view.context as Activity).intent.data = Uri.parse(callbackId)

                            // The user's choice in the resolution dialog is reported to the
                            // activity's onActivityResult under request code 703710.
                            exception.startResolutionForResult(
                                view.context as Activity,
                                703710
                            )
                        }
                    }
                } else {
                    //otherwise, return true to web
                    web.browser?.requestToWebHandler?.callbackFromNative(callbackId, arrayOf<Any?>(true), null)
                }
            } else {
                //use simple custom dialog box to redirect app setting for permission
                val cDialog = CustomConfirmDialog
                // Both listeners carry the same callback id, so either button answers it with
                // false; the settings button also opens the app details screen.
                val settingsListener = OpenSettingsDialogListener(
                    web,
                    callbackId,
                    context
                )
                val cancelListener = CancelPermissionDialogListener(
                    web,
                    callbackId
                )
                // The lambdas forward to invoke because the listeners' own onClick methods are
                // empty.
                cDialog.show(
                    context,
                    "위치 정보를 사용하기 위하여 위치정보 접근 권한 설정이 필요합니다.",
                    "설정",
                    DialogInterface.OnClickListener { dialog, which -> settingsListener.invoke(dialog, which) },
                    "취소",
                    DialogInterface.OnClickListener { dialog, which -> cancelListener.invoke(dialog, which) })
            }
        }
    }
}
