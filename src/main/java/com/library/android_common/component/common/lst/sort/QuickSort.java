/*
 * Sorts an int array ascending in place with an iterative quicksort. Pending pieces sit as
 * begin/end pairs on an explicit int stack. Each popped piece is partitioned around a randomly
 * chosen pivot. Pieces over 7 elements are pushed again, and pieces of 2 to 7 are finished by
 * selection sort.
 */
package com.library.android_common.component.common.lst.sort;

/**
 * 快速排序
 */

public class QuickSort {

    /**
     * 快排优化后的版本
     *
     * @param data 待排序数组
     */
    public static void quickSortOptimized(final int[] data)
    {
        // 少于两个元素无需排序
        if (data.length < 2) return;
        int end = data.length - 1;
        int begin;
        // top is the index of the last pushed value, -1 when the stack is empty.
        int[] stack = new int[data.length];
        int top = -1;
        // 入栈标记
        int pivot;
        // 基准元素
        int left;
        int right;
        // 左指针,右指针
        int tmp;

        // begin is pushed before end because each pop reads end first and then begin.
        stack[++top] = 0;
        // 切割数组的首位标记入栈,顺序不能变
        stack[++top] = end;

        while (top >= 0)
        { // 栈不空则循环
            end = stack[top--];
            // 取出当前待切割数组末尾位置
            begin = stack[top--];
            // 取出当前带切割数组首位位置

            pivot = begin + (int)(Math.random() * (end - begin + 1));
            // 产生基于当前切割数组的随机基准元素位置
            tmp = data[pivot];
            // The random pivot is swapped to begin, and pivot then holds its value, not an index.
            data[pivot] = data[begin];
            data[begin] = tmp;
            // 交换
            pivot = data[begin];
            // 基准元素标记
            left = begin + 1;
            right = end;

            // right stops on a value below the pivot and left on one above it; while they have not
            // crossed, the two are swapped.
            while (true)
            { // 根据基准元素,进行一趟切割
                // 在第一趟切割后基准元素已经不一定在首位,所以需要双向切割
                while (right > begin && data[right] >= pivot) --right;
                // 在原本基准元素位(看标记)的右边右指针左移
                // 从而找到第一个比基准元素小的元素

                while (left <= right && data[left] <= pivot) ++left;
                // 在原本基准元素位(看标记)的左边左指针右移
                // 从而找到第一个比基准元素大的元素

                if (left >= right) break;
                else {
                    tmp = data[left];
                    data[left] = data[right];
                    data[right] = tmp;
                }
                // 上面情况下就交换元素
            } // end while

            // right is now the last slot whose value is below the pivot, or begin if there is
            // none; placing the pivot there leaves no larger value to its left and no smaller one
            // to its right.
            if (right > begin)
            {
                tmp = data[right];
                data[right] = data[begin];
                data[begin] = tmp;
                // 切割后基准元素标记位
            }
            // The pieces left to order are [begin, right-1] and [right+1, end]; for begin 0, end
            // 20 and the pivot placed at 9, they are [0,8] with 9 elements and [10,20] with 11,
            // and both are pushed.
            left = right-1;
            right = right+1;

            // 分别将左右子数组的首尾位置(left,right)存栈
            // 如果子数组元素个数<=7
            // 无须再切割,按选择排序处理.
            // 否则将其首尾位置存入栈
            if(left - begin + 1 > 7)
            {
                // A left piece of 0 or 1 element needs nothing.
                stack[++top] = begin;
                stack[++top] = left;
            } else if (left - begin + 1 > 1){
                // 左边小数组,用选择法
                for(int i=begin;i<left;i++){
                    int min = i;
                    for(int j=i+1;j<=left;j++){
                        if(data[min]>data[j]){
                            min = j;
                        }
                    }
                    if(min != i){
                        tmp = data[min];
                        data[min] = data[i];
                        data[i] = tmp;
                    }
                }
            }
            if(end - right + 1 > 7)
            {
                // The right piece [right, end] follows the same size rule.
                stack[++top] = right;
                stack[++top] = end;
            } else if (end - right + 1 > 1){
                // 右边小数组,用选择法
                for(int i=right;i<end;i++){
                    int min = i;
                    for(int j=i+1;j<=end;j++){
                        if(data[min]>data[j]){
                            min = j;
                        }
                    }
                    if(min != i){
                        tmp = data[min];
                        data[min] = data[i];
                        data[i] = tmp;
                    }
                }
            }
        }
    };
}
