/*
 * Sorts an Integer array ascending in place by selection: for each slot i it finds the smallest
 * later value and swaps it in.
 */
package com.library.android_common.component.common.lst.sort;

/**
 * 选择排序
 */

public class SelectionSort {

    /**
     * 简单选择排序
     */
    public void sort(final Integer[] data){

        int len = data.length;

        for(int i=0, limit=len-1; i<limit; i++){
            int min = i;
            for(int j=i+1; j<len; j++){
                if(data[min]>data[j]){
                    min = j;
                }
            }

            // Swaps only when a smaller value was found after slot i.
            if(min!=i){
                int tmp = data[min];
                data[min] = data[i];
                data[i] = tmp;
            }
        }
    }
}
