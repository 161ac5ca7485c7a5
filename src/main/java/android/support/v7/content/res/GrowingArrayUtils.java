/*
 * Append helpers for buffers whose first size entries are in use. Each call writes one slot and
 * returns the array, which is a larger copy when the buffer was full.
 */
package android.support.v7.content.res;

import java.util.Arrays;

/**
 * Appends to growable array buffers.
 */
final class GrowingArrayUtils {
    /**
     * Puts value at index size, growing the array first when it is full.
     */
    static int[] append(int[] array, int size, int value) {
        if (size >= array.length) {
            // A full 20-entry buffer with size 20 grows to (20 + 1) * 2 = 42.
            array = Arrays.copyOf(array, (size + 1) * 2);
        }
        array[size] = value;
        return array;
    }

    static <T> T[] append(T[] array, int size, T value) {
        if (size >= array.length) {
            array = Arrays.copyOf(array, (size + 1) * 2);
        }
        array[size] = value;
        return array;
    }
}
