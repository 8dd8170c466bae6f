/*
 * Implementations receive the result code and the result Intent, which may be null.
 */
package callback

import android.content.Intent

/**
 * Receives the result of an activity started for a result (the result code and its data).
 */
abstract class ActivityResultCallback {
    abstract fun onActivityResult(resultCode: Int, intent: Intent?)
}
