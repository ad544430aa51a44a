package longmap;

/**
 * Maps long keys to Objects. Keys are kept sorted in an array and found
 * by binary search.
 *
 * <p>Removing a key does not compact the arrays at once: the entry is marked
 * as deleted, can be re-used for the same key, and all marked entries are
 * compacted later in a single step when the arrays need to grow or the size,
 * keys or values by index are retrieved.</p>
 *
 * <p>It is possible to iterate over the items in this container using
 * {@link #keyAt(int)} and {@link #valueAt(int)}. Iterating over the keys using
 * <code>keyAt(int)</code> with ascending values of the index will return the
 * keys in ascending order, or the values corresponding to the keys in ascending
 * order in the case of <code>valueAt(int)</code>.</p>
 */
public class LongSparseMap<E> implements Cloneable {
    /**
     * Sentinel for deleted slots. It is compared by identity, so no stored value can be taken for
     * it.
     */
    private static final Object TOMBSTONE = new Object();

    /**
     * True while at least one slot below count holds TOMBSTONE.
     */
    private boolean garbage = false;

    /**
     * Creates a new LongSparseMap containing no mappings.
     */
    public LongSparseMap() {
        this(10);
    }

    /**
     * Creates a new LongSparseMap containing no mappings, with room sized from
     * the given capacity. If you supply an initial capacity of 0, the
     * map is initialized with shared empty arrays and allocates nothing.
     */
    public LongSparseMap(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = ArrayHelpers.EMPTY_LONGS;
            values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            // The requested capacity may be rounded up, so the arrays can be larger than asked.
            initialCapacity = ArrayHelpers.idealCapacity(initialCapacity);
            keys = new long[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    /**
     * Removes gaps between live values in {@link #keys} and {@link #values} after key removal
     */
    private void compact() {
        // Slides live entries down in order. For example, values [a, T, b] with count 3 become [a,
        // b, null] with count 2. Vacated value slots are nulled so they hold no references; stale
        // keys beyond count are never read.
        final int count = this.count;
        final long[] keys = this.keys;
        final Object[] values = this.values;
        int remaining = 0;
        for (int readIndex = 0; readIndex < count; readIndex++) {
            final Object value = values[readIndex];
            if (value != TOMBSTONE) {
                if (readIndex != remaining) {
                    keys[remaining] = keys[readIndex];
                    values[remaining] = value;
                    values[readIndex] = null;
                }
                remaining++;
            }
        }
        garbage = false;
        this.count = remaining;
    }

    /**
     * Removes all mappings from this LongSparseMap.
     */
    public void clear() {
        // Values are nulled so they hold no references. Keys are left as they are, since count 0
        // hides them.
        final int count = this.count;
        final Object[] values = this.values;
        for (int i = 0; i < count; i++) {
            values[i] = null;
        }
        this.count = 0;
        garbage = false;
    }

    @Override
    public LongSparseMap<E> clone() {
        LongSparseMap<E> clone = null;
        try {
            clone = (LongSparseMap<E>) super.clone();
            // The arrays are copied so that later puts and deletes on one map do not affect the
            // other. The stored values themselves are shared.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     *
     * @param key key in map
     * @return the value, or null if no mapping made yet
     */
    public E get(long key) {
        return getOrDefault(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     *
     * @param key          in map
     * @param defaultValue - default value if no mapping of <code>key</code>
     * @return the mapped value, or defaultValue  if none was made
     */
    @SuppressWarnings("unchecked")
    public E getOrDefault(long key, E defaultValue) {
        // No compaction is needed here: tombstoned keys stay in sorted order, so binary search
        // still works. A tombstoned key yields defaultValue.
        final int i = ArrayHelpers.binarySearch(keys, count, key);
        if (i >= 0 && values[i] != TOMBSTONE) {
            return (E) values[i];
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the index for which {@link #keyAt} would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     *
     * @param key for which an index is needed
     */
    public int indexOfKey(long key) {
        // Compacting first makes the returned index match what keyAt and valueAt use.
        if (garbage) compact();
        return ArrayHelpers.binarySearch(keys, count, key);
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * LongSparseMap stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>keyAt(0)</code> will return the
     * smallest key and <code>keyAt(size()-1)</code> will return the largest
     * key.</p>
     */
    public long keyAt(int index) {
        if (garbage) compact();
        return keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     *
     * @param key   key for created map
     * @param value value to set
     */
    public void put(long key, E value) {
        int i = ArrayHelpers.binarySearch(keys, count, key);
        if (i >= 0) {
            // The key is found even if its slot is tombstoned. Writing the value revives it in
            // place.
            values[i] = value;
        } else {
            i = ~i;
            // Reusing a tombstone at the insertion point keeps the order: the new key is below
            // keys[i] and above keys[i-1].
            if (i < count && values[i] == TOMBSTONE) {
                keys[i] = key;
                values[i] = value;
                return;
            }
            // Compaction runs only when the arrays are full, which may free room and avoid
            // growing.
            if (garbage && count >= keys.length) {
                compact();
                // Search again because indices may have changed.
                i = ~ArrayHelpers.binarySearch(keys, count, key);
            }
            if (count >= keys.length) {
                // The arrays grow to the ideal capacity for count + 1, and all old slots are
                // copied across.
                int n = ArrayHelpers.idealCapacity(count + 1);
                final long[] nkeys = new long[n];
                final Object[] nvalues = new Object[n];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);
                keys = nkeys;
                values = nvalues;
            }
            // The tail is shifted right by one slot to open index i.
            if (count - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, count - i);
                System.arraycopy(values, i, values, i + 1, count - i);
            }
            keys[i] = key;
            values[i] = value;
            count++;
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(long key) {
        // The entry is only marked as deleted. An absent or already-deleted key changes nothing.
        final int i = ArrayHelpers.binarySearch(keys, count, key);
        if (i >= 0) {
            if (values[i] != TOMBSTONE) {
                values[i] = TOMBSTONE;
                garbage = true;
            }
        }
    }

    /**
     * Removes the mapping at the given index.
     */
    public void removeAt(int index) {
        // The index addresses the slot directly, with no compaction first, so other entries keep
        // their indices until the next compaction.
        if (values[index] != TOMBSTONE) {
            values[index] = TOMBSTONE;
            garbage = true;
        }
    }

    /**
     * Returns the number of key-value mappings that this LongSparseMap
     * currently stores.
     */
    public int size() {
        if (garbage) compact();
        return count;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * LongSparseMap stores.
     *
     * <p>The values corresponding to indices in ascending order are guaranteed
     * to be associated with keys in ascending order, e.g.,
     * <code>valueAt(0)</code> will return the value associated with the
     * smallest key and <code>valueAt(size()-1)</code> will return the value
     * associated with the largest key.</p>
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (garbage) compact();
        return (E) values[index];
    }

    /**
     * Returns an string representation of this LongSparseMap.
     */
    @Override
    public String toString() {
        // size() compacts the arrays, so afterwards count holds only live entries in key order.
        if (size() <= 0) {
            return "{}";
        }
        final StringBuilder buffer = new StringBuilder(count * 28);
        buffer.append('{');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A map that contains itself is printed as "(this Map)" so toString cannot recurse
            // forever.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    private long[] keys;
    private Object[] values;
    private int count;
}
