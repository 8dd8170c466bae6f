package app.chars

import java.util.NoSuchElementException
import kotlin.collections.CharIterator

/**
 * An iterator over a progression of values of type `Char`.
 * @property step the number by which the value is incremented on each step.
 */
class CharRangeIterator(start: Char, private val end: Char, private val step: Int) : CharIterator() {
    /**
     * An empty progression (for example 'c' to 'a' with step 1) starts with nothing remaining.
     */
    private var hasRemaining =  if (step > 0) start <= end else start >= end
    /**
     * With nothing remaining, next is parked on end so nextChar throws instead of returning a
     * value.
     */
    private var next = if (hasRemaining) start.code else end.code

    override fun hasNext(): Boolean = hasRemaining

    override fun nextChar(): Char {
        val value = next
        // Stops only on an exact hit of end; with start 'a', end 'e' and step 2 the values are a,
        // c, e.
        if (value == end.code) {
            if (!hasRemaining) throw NoSuchElementException()
            hasRemaining = false
        }
        else {
            next += step
        }
        return value.toChar()
    }
}
