package com.library.android_common.component.common.lst.sort;

import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 十大算法
 * 比较类排序
 *
 * 交换类排序
 *  冒泡排序(Bubble Sort)
 *  快速排序
 *
 * 插入排序
 *  插入排序 (Insert Sort)
 *      直接插入排序(Straight Insertion Sort)
 *      折半插入排序 (Binary Insert Sort)
 *      2-路插入排序 (2-Way Insert Sort)
 *      表插入排序(Table Insert Sort)
 *  希尔排序(Shell's Sort)
 *
 * 选择排序
 *  简单选择排序 (Simple Selection Sort)
 *  锦标赛排序 (Tournament Sort)
 *  堆排序（Heap Sort)
 *
 * 归并排序
 *  归并排序(MergeSort)
 *
 * 分配式排序
 *  基数排序(Radix Sort)
 */

public class SortUtil {
    public enum Method{
        /** 冒泡排序 */
        BUBBLE,
        /** 交换排序 */
        EXCHANGE,
        /** 插入排序 */
        INSERTION,
        /** 选择排序 */
        SELECTION
    }

    /**
     * Each case sorts an array taken from Lst.of(list).toArray(), and the sorted array is written
     * back into list; INSERTION falls to default and does nothing.
     */
    public static void sortBy(Method method, ArrayList<Integer> list) {
        switch (method){
            case BUBBLE:{
                // The assignment only works if toArray returns a real Integer[]; an Object[] would throw
                // ClassCastException.
                Integer[] arr = Lst.of(list).toArray();
                new BubbleSort().sort(arr);
                writeBack(list, arr);
            }
            break;

            case EXCHANGE:{
                Integer[] arr = Lst.of(list).toArray();
                new ExchangeSort().sort(arr);
                writeBack(list, arr);
            }
            break;

            case SELECTION:{
                Integer[] arr = Lst.of(list).toArray();
                new SelectionSort().sort(arr);
                writeBack(list, arr);
            }
            break;

            default:
                break;
        }
    }

    private static void writeBack(ArrayList<Integer> list, Integer[] arr) {
        list.clear();
        Collections.addAll(list, arr);
    }
}
