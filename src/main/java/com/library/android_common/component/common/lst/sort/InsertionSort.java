/*
 * Sorts an int array ascending in place: each element is lifted out as key, and larger values
 * before it shift one slot right.
 */
package com.library.android_common.component.common.lst.sort;

/**
 * 插入排序
 */

public class InsertionSort {

    /**
     * 插入排序(升序)
     */
    public static void sort(final int[] data) {
        int n = data.length;
        for (int i = 0; i < n; i++) {
            int key = data[i];
            int j = i - 1;

            while (j >= 0 && data[j] > key) {
                data[j + 1] = data[j];
                j--;
            }
            // j stops on the first value not above key, or at -1, so key goes just after it.
            data[j + 1] = key;
        }
    }
}
