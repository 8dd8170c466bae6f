/*
 * Exposes a BufferedReader's lines as a Sequence, reading each line only when hasNext asks for it.
 */
package app.reader

import java.io.BufferedReader

internal class LineSequence(private val reader: BufferedReader) : Sequence<String> {
    override fun iterator(): Iterator<String> = object : Iterator<String> {
        private var line: String? = null
        private var done = false

        override fun next(): String {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            val ret = line
            line = null
            return ret!!
        }

        override fun hasNext(): Boolean {
            // line holds one read-ahead line, so repeated hasNext calls don't consume extra lines;
            // done stops reads after readLine first returns null.
            if (line == null && !done) {
                line = reader.readLine()
                if (line == null) {
                    done = true
                }
            }
            return line != null
        }
    }
}
