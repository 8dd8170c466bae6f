/*
 * A single-method callback, so Kotlin callers can pass a lambda.
 */
package unnamed

/** Told on the main thread what Utility.downloadImage fetched: the bytes, or null when it failed. */
fun interface ImageDownloadListener {
    fun onDownloaded(value: ByteArray?)
}
