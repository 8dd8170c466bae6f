/*
 * getRunnable() binds a fixed result to onResult so it can be posted to run later.
 */
package callback

/**
 * Told whether the page handled a request (RequestToWebHandler.nativecallerGoback: true when the
 * page went back itself).
 */
abstract class ResultCallback {
    abstract fun onResult(result: Boolean)

    fun getRunnable(result: Boolean): Runnable? = Runnable { onResult(result) }
}
