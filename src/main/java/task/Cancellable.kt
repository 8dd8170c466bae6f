/*
 * Keeps at most one pending task on a main-looper Handler, because scheduling again cancels the
 * previous task first.
 */
package task

import android.os.Handler
import android.os.Looper

/**
 * A task run once on the main looper after a delay (Utility.scheduleTask), which cancel() stops
 * while it still waits.
 */
class Cancellable {
    private val handler = Handler(Looper.getMainLooper())
    private var work: Runnable? = null

    fun schedule(work: Runnable?, delayMillis: Int) {
        cancel()
        // A null task only cancels the pending one.
        this.work = work ?: return
        handler.postDelayed(work, delayMillis.toLong())
    }

    fun cancel() {
        work?.let { handler.removeCallbacks(it) }
        work = null
    }
}
