/*
 * Pools byte arrays using two lists that hold the same arrays: one in recycle order, one sorted by
 * length. obtain takes the smallest array that fits. recycle inserts an array, then evicts the
 * earliest-recycled arrays until the total is within the limit. Every method is synchronized, so
 * both lists and currentSize change together.
 */
package com.sf.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps recycled byte arrays for reuse, up to sizeLimit bytes in all; the oldest are dropped
 * beyond that. Thread-safe.
 */
public class ByteArrayPool {
    private static final Comparator<byte[]> BY_SIZE = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] a, byte[] b) {
            // Lengths are never negative, so the subtraction cannot overflow.
            return a.length - b.length;
        }
    };

    /**
     * Front is the earliest recycled; eviction takes from index 0.
     */
    private final List<byte[]> byLastUse = new LinkedList<>();
    private final List<byte[]> bySize = new ArrayList<>();
    private final int sizeLimit;
    /**
     * Always equals the summed lengths of the pooled arrays.
     */
    private int currentSize;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Returns a pooled array of at least minLen bytes, or a new one.
     */
    public synchronized byte[] obtain(int minLen) {
        // bySize is ascending, so the first fit is the smallest; with 64, 256 and 1024 pooled and
        // minLen 100, the 256-byte array is returned.
        for (int i = 0; i < bySize.size(); i++) {
            byte[] buf = bySize.get(i);
            if (buf.length >= minLen) {
                currentSize -= buf.length;
                bySize.remove(i);
                byLastUse.remove(buf);
                return buf;
            }
        }
        // Fresh arrays are exactly minLen long. A negative minLen throws
        // NegativeArraySizeException.
        return new byte[minLen];
    }

    public synchronized void recycle(byte[] buf) {
        // An array longer than the whole limit could never be kept, so it is dropped at once.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        byLastUse.add(buf);
        int pos = Collections.binarySearch(bySize, buf, BY_SIZE);
        if (pos < 0) {
            // Converts binarySearch's -(insertion point) - 1 back into the insertion point; on an
            // equal length the found index is used, which keeps the list sorted.
            pos = -pos - 1;
        }
        bySize.add(pos, buf);
        currentSize += buf.length;
        // With limit 1000, 600 pooled and a 500-byte recycle, the total of 1100 evicts the 600 and
        // leaves 500; the new array alone never exceeds the limit, so it survives.
        while (currentSize > sizeLimit) {
            byte[] oldest = byLastUse.remove(0);
            bySize.remove(oldest);
            currentSize -= oldest.length;
        }
    }
}
