package app.chars;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/** An iterator over an arithmetic progression of ints from a first to a last value.
 * step is the number added to the value on each step.
 */
public final class IntRangeIterator extends IntIterator {
  
  /** Creates an iterator over the given progression.
   * @param first First value.
   * @param last Last value.
   * @param step Step value; may be negative to iterate in descending order.
   */
  public IntRangeIterator (
      final int first, final int last, final int step) {
    // The end value is fixed here; nextInt stops when the current value equals it exactly.
    this.step = step;
    this.end = last;
    // The range is empty when first already lies past last in the direction of step, for example
    // first 5, last 3, step 1.
    final boolean isFinished = step > 0 ? first > last : first < last;
    this.hasMore = isFinished ? false : true;
    // For an empty range next is set to last, so the first call to nextInt reaches the end check
    // and throws.
    this.next = isFinished ? last : first;
  }
  
  public final int end;
  public boolean hasMore;
  public int next;
  
  public final int step;
  
  @Override public boolean hasNext() {
    return this.hasMore;
  }
  
  @Override public int nextInt() {
    final int value = this.next;
    // An exact match with end is required; if last cannot be reached from first in whole steps,
    // for example 0 to 5 with step 2, the value never matches end.
    if (value == this.end) {
      // Reaching end with hasMore already false means the range has been used up, so a further
      // call throws.
      if (!this.hasMore) throw new NoSuchElementException();
      this.hasMore = false;
    }
    else {
      // The value before the step is returned; next holds the value for the following call.
      this.next = this.step + value;
    }
    return value;
  }
  
}
