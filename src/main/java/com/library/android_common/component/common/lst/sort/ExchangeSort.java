/*
 * Sorts an Integer array ascending in place: slot i is compared with every later slot and swapped
 * whenever the later value is smaller.
 */
package com.library.android_common.component.common.lst.sort;

/**
 * 交换排序
 */

public class ExchangeSort {

    public void sort(final Integer[] data){

        int len = data.length;

        for(int i=0, limit=len-1; i<limit; i++){
            for(int j=i+1; j<len; j++){
                if(data[i]>data[j]){
                    int tmp = data[j];
                    data[j] = data[i];
                    data[i] = tmp;
                }
            }
        }
    }
}
