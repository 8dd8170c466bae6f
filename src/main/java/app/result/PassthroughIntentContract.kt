package app.result

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/**
 * Passes the input intent through unchanged and wraps the result code and data in an [ActivityResult].
 */
class PassthroughIntentContract : ActivityResultContract<Intent, ActivityResult>() {

    override fun createIntent(context: Context, input: Intent): Intent {
        return passThroughIntent(context, input)
    }

    fun passThroughIntent(context: Context, input: Intent): Intent {
        return input
    }

    /**
     * The result code is passed on unchanged, so a cancelled launch still yields an
     * ActivityResult. The data intent may be null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    companion object
}
