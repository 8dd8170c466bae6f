/*
 * Reader extensions that read to the end, either copying into a string or going line by line
 * through LineSequence.
 */
package app.reader

import java.io.BufferedReader
import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

@Throws(IOException::class)
fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    // read returns -1 at the end, which ends the loop; the total number of chars copied is
    // returned.
    var chars = read(buffer)
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars.toLong()
        chars = read(buffer)
    }
    return charsCopied
}
/**
 * Wraps a reader that is not already buffered, and closes it through use when done or on failure.
 */
fun Reader.forEachLine(action: (String) -> Unit): Unit =
        (if (this is BufferedReader) this else BufferedReader(this, DEFAULT_BUFFER_SIZE)).use { it.lineSequence().forEach(action) }
/**
 * constrainOnce makes a second iteration throw, since the reader can only be read once.
 */
fun BufferedReader.lineSequence(): Sequence<String> = LineSequence(this).constrainOnce()
fun Reader.readLines(): List<String> {
    val result = ArrayList<String>()
    forEachLine { result.add(it) }
    return result
}
@Throws(IOException::class)
fun Reader.readText(): String {
    val buffer = StringWriter()
    copyTo(buffer)
    return buffer.toString()
}
