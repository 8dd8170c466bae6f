package util.pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A doubly-linked list of entries grouped by key, with easy access to the logical head and tail
 * of the list via {@link #addToHead(LinkedEntry)} and {@link #addToTail(LinkedEntry)}. The last
 * value of the least recently used group can be removed via {@link #evict()}.
 *
 * @param <K> The key used to group values.
 * @param <V> The type of the values.
 */
public class GroupedLinkedMap<K extends Poolable, V> {
    /**
     * Sentinel node. head.next is the most recently used group and head.prev the least recently
     * used. When empty, the head links to itself.
     */
    public final LinkedEntry<K, V> head = new LinkedEntry<>();
    public final Map<K, LinkedEntry<K, V>> keyToEntry = new HashMap<>();

    public V get(K key) {
        LinkedEntry<K, V> entry = keyToEntry.get(key);
        if (entry == null) {
            entry = new LinkedEntry<>(key);
            keyToEntry.put(key, entry);
        } else {
            // The stored entry keeps its own key, and the passed duplicate key is offered back.
            key.offer();
        }
        // Every get moves the group to the head, even when it has no values. It returns null if
        // the group is empty.
        addToHead(entry);
        return entry.removeLast();
    }

    public final void addToHead(LinkedEntry<K, V> entry) {
        // Unlinking first stops an entry that is already listed from being linked twice. A new
        // entry points to itself, so the unlink has no effect on it.
        unlink(entry);
        entry.prev = head;
        entry.next = head.next;
        updateEntry(entry);
    }

    public final void addToTail(LinkedEntry<K, V> entry) {
        unlink(entry);
        entry.prev = head.prev;
        entry.next = head;
        updateEntry(entry);
    }

    public void put(K key, V value) {
        LinkedEntry<K, V> entry = keyToEntry.get(key);
        if (entry == null) {
            entry = new LinkedEntry<>(key);
            // New groups start at the tail, so they are evicted first until a get moves them to
            // the head.
            addToTail(entry);
            keyToEntry.put(key, entry);
        } else {
            key.offer();
        }
        entry.add(value);
    }

    public V evict() {
        // Walks from the least recently used group. Empty groups met on the way are removed along
        // with their key, so they do not pile up.
        for (LinkedEntry<K, V> last = head.prev; !last.equals(head); last = last.prev) {
            V evicted = last.removeLast();
            if (evicted != null) {
                return evicted;
            }
            // Remove the empty entry and release its key.
            unlink(last);
            keyToEntry.remove(last.key);
            last.key.offer();
        }
        return null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        for (LinkedEntry<K, V> current = head.next; !current.equals(head); current = current.next) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
        }
        if (hadAtLeastOneItem) {
            // Drops the trailing ", " after the last group.
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }

    public static class LinkedEntry<K, V> {
        public final K key;
        public LinkedEntry<K, V> prev = this;
        public LinkedEntry<K, V> next = this;
        public List<V> values;

        // Used for the head sentinel entry.
        public LinkedEntry() {
            this(null);
        }

        public LinkedEntry(K key) {
            this.key = key;
        }

        public V removeLast() {
            final int valueSize = size();
            return valueSize > 0 ? values.remove(valueSize - 1) : null;
        }

        public int size() {
            return values != null ? values.size() : 0;
        }

        public void add(V value) {
            if (values == null) {
                values = new ArrayList<>();
            }
            values.add(value);
        }
    }

    // Removes the entry from the list.
    public static <K, V> void unlink(LinkedEntry<K, V> entry) {
        LinkedEntry<K, V> prev = entry.prev;
        LinkedEntry<K, V> next = entry.next;
        prev.next = next;
        next.prev = prev;
    }

    // Links the entry's neighbours back to the entry.
    public static <K, V> void updateEntry(LinkedEntry<K, V> entry) {
        entry.next.prev = entry;
        entry.prev.next = entry;
    }
}
