/*
 * Sorts an int array ascending by recursive merge sort on the half-open range [low, high), using
 * temp as scratch.
 */
package com.library.android_common.component.common.lst.sort;

/**
 * 归并排序
 */

public class MergeSort {

    /**
     * 归并排序(递归)
     */
    public static void mergeSortRecursive(final int[] data,final int temp[],final int low,final int high) {
        int n = high-low;
        if (n < 2) return; // data的长度至少大于等于2
        // The range splits at its midpoint; for low 0 and high 5, mid is 2, giving [0,2) and
        // [2,5).
        int mid = low + n/2;
        mergeSortRecursive(data,temp,low,mid); // sort left part of data
        mergeSortRecursive(data,temp,mid,high); // sort right part of data
        int i=low;
        int k=low;
        int j=mid;
        // 合并
        while (i<mid && j<high) {
            // On equal values the right element is taken first.
            if (data[i]<data[j])
                temp[k++] = data[i++];
            else
                temp[k++] = data[j++];
        }
        while (i<mid) temp[k++] = data[i++];
        while (j<high) temp[k++] = data[j++];
        // Only the merged slots low to high-1 are copied back.
        System.arraycopy(temp, low, data, low, n); // 结果复制
    }

    public static void mergeSort(final int[] data){
        int n = data.length;
        final int[] temp = new int[n];
        mergeSortRecursive(data, temp, 0, n);
    }

}
