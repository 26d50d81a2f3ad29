/*
 * Wraps an Integer for halving, doubling and splitting into equal steps, and offers static helpers
 * for bounded random ints, rounding, and gcd and lcm on doubles. Instance methods unbox the value,
 * so a null one throws NullPointerException.
 */
package com.library.android_common.util;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;

import java.util.Random;

/**
 *
 * Int 相關 Util
 *
 */
public class IntUtil {

    private Integer m_int;

    public IntUtil(Integer val) {
        m_int = val;
    }

    public static IntUtil of(Integer val) {
        return new IntUtil(val);
    }

    public Integer quarterVal() {
        // Truncates at each halving: 7 gives 3, then 1.
        return halfVal() / 2;
    }

    public Integer halfVal() {
        return m_int / 2;
    }

    public Integer doubleVal() {
        return m_int * 2;
    }

    public Integer tripleVal() {
        return m_int * 3;
    }

    public boolean divisibleBy(int val) {
        return m_int % val == 0;
    }

    public Lst<Integer> equalSeriesToLst(int count) {
        Lst<Integer> lst = Lst.of();
        // A count of 0 throws ArithmeticException. 10 with count 3 gives step 3 and [3, 6, 9],
        // which can stop short of the value.
        int step = m_int / count;
        for (int i = 0 ; i < count ; ++i) {
            int val = (i * step) + step;
            lst.add(val);
        }

        return lst;
    }

    /**
     * 產生一個範圍中隨機的 Int
     */
    public static Integer rangeRandom(int min, int max) {
        Random rand = new Random();
        // Both ends are inclusive: min 1 and max 6 give nextInt(6) + 1, so 1 to 6; max below min
        // makes the bound non-positive and nextInt throws.
        return rand.nextInt((max - min) + 1) + min;
    }

    public static Integer roundOf(String vol) {
        Double val = Opt.of(vol).parseToDouble().get();
        return roundOf(val);
    }

    public static Integer roundOf(Double vol) {
        // Halves round up: 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(vol);
    }

    /**
     * 產生多個範圍中隨機的 Int（可能重複）
     */
    public static Lst<Integer> rangeRandoms(int count, int min, int max) {
        Lst<Integer> lst = Lst.of();
        int tmp = count;
        while (tmp > 0) {
            int rnd = IntUtil.rangeRandom(min, max);
            lst.add(rnd);

            --tmp;
        }

        return lst;
    }

    /**
     * 兩個數的最大公因數
     */
    public static double gcd(double m, double n) {
        // gcd(24, 18) steps to (18, 6), then (6, 0), giving 6.
        if (n == 0) {
            return m;
        }

        return gcd(n, m % n);
    }

    /**
     * 兩個數的最小公倍數
     */
    public static double lcm(double m, double n) {
        // lcm(24, 13) is 312 since the gcd is 1; lcm(0, 0) is 0 / 0, which is NaN.
        return m * n / gcd(m, n);
    }

    public static void main(String[] argc) {
        System.out.println("LCM of (24, 13) = " + IntUtil.lcm(24, 13));

    }
}
