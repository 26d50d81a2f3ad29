/*
 * Sorts an Integer array ascending in place by bubble sort: each outer pass carries the largest
 * value of nums[0..i] up to slot i.
 */
package com.library.android_common.component.common.lst.sort;

/**
 * 冒泡排序
 */

public class BubbleSort {

    public void sort(Integer[] nums){
        int i,j;
        int len = nums.length;

        for(i=len-1; i > 0; i--){
            for(j=0; j<i; j++){
                // Only a strictly larger left value is swapped, so equal values keep their order.
                if(nums[j] > nums[j+1]){
                    swap(nums,j,j+1);
                }
            }
        }
    }

    private void swap(Integer[] nums, int i, int j) {
        int tmp = nums[i];
        nums[i] = nums[j];
        nums[j] = tmp;
    }


    public static void main(String[] args){

    }
}
