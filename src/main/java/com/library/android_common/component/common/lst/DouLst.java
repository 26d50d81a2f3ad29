/*
 * A list of Double values built on Lst that adds numeric helpers: sums, averages, rounding,
 * sorting, min and max, and conversion to IntLst and StrLst. The constructors and of factories
 * each pass their source to a Lst constructor. Several transforms wrap a Lst result in a new
 * DouLst, and sort works on a copied array, so the list it is called on keeps its order. The
 * static timestamp is used only by main, which runs an endless timing loop.
 */
package com.library.android_common.component.common.lst;

import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * 自定义 数组类
 */
public class DouLst extends Lst<Double> {

    /**
     * Time of the previous main loop pass in milliseconds; it starts at 0, so main's first print
     * is the seconds since the epoch.
     */
    private static long m_lastTimeStamp;
    private DouLst m_self = this;

    public DouLst(Lst<Double> lst) {
        super(lst.toList());
    }

    public DouLst(Iterable<Double> iterable) {
        super(iterable);
    }

    public DouLst(ArrayList<Double> list) {
        super(list);
    }

    public DouLst(Collection<Double> coll) {
        super(coll);
    }

    public DouLst(Enumeration<Double> e) {
        super(e);
    }

    public DouLst(Iterator<Double> iterator) {
        super(iterator);
    }

    public DouLst(Double... ds) {
        super(ds);
    }

    public static DouLst of(Double... ds) {
        return new DouLst(ds);
    }

    public static DouLst of(Lst<Double> dl) {
        return new DouLst(dl);
    }

    public static DouLst of(ArrayList<Double> list) {
        return new DouLst(list);
    }

    /**
     * 生成一个数列表
     *
     * @param size   数列长度
     * @param atLast 数列尾值
     */
    public static DouLst equalSeriesOf(int size, double atLast) {
        return equalSeriesOf(size, atLast, 3);
    }

    /**
     * 生成一个数列表
     *
     * @param size               数列长度
     * @param atLast             数列尾值
     * @param defaultDecimalSize 默认小数点位
     */
    public static DouLst equalSeriesOf(int size, double atLast, int defaultDecimalSize) {
        // Each pass adds the step dis to the unrounded running total and stores only a rounded
        // copy, so rounding errors never build up; size 4 and atLast 10 give dis 2.5 and the
        // values 2.5, 5.0, 7.5, 10.0. A size of 0 or less skips the loop and returns an empty
        // list.
        DouLst dList = new DouLst();
        double dis = atLast / size;

        double baseValue = 0;
        while (size > 0) {
            baseValue += dis;
            DoubleUtil baseUtil = DoubleUtil.of(baseValue);
            dList.add(baseUtil.reSizeDecimal(defaultDecimalSize));
            --size;
        }
        return dList;
    }

    @Override
    public boolean containsNot(Double item) {
        return super.containsNot(item);
    }

    @Override
    public boolean contains(Double item) {
        return super.contains(item);
    }

    public boolean containgsAll(Double... dd) {
        return super.containsAll(dd);
    }

    /**
     * 求和
     */
    public double sum() {
        // An empty list sums to 0; a null element fails on unboxing with a NullPointerException.
        double ret = 0;
        for (double d : m_self.toList())
            ret += d;
        return ret;
    }

    /**
     * 求和
     *
     * @param decimalBits 保留的小数点位数
     */
    public double sum(int decimalBits) {
        return DoubleUtil.of(sum()).reSizeDecimal(decimalBits);
    }

    /**
     * 多值求和 (reSize 后求和)
     */
    public double subSum(int subNum) {
        return reSize(subNum).sum();
    }

    /**
     * 多值求和 (倒序后)
     */
    public double lastSubSum(int subNum) {
        // Reverses first, so subSum's reSize sees the values from last to first.
        return reverse().subSum(subNum);
    }

    /**
     * 多值求均值 (倒序后)
     */
    public double lastSubAverage(int subNum) {
        // Divides by subNum itself, not by how many values were summed; a subNum of 0 gives an
        // infinite or NaN result under double division.
        return lastSubSum(subNum) / subNum;
    }

    /**
     * 求均值
     */
    public double averageVal() {
        // An empty list gives 0 / 0.0, which is NaN.
        return sum() / new Double(size());
    }

    public Lst<Double> toLst() {
        return m_self;
    }

    /**
     * 转 intLst
     */
    public IntLst toIntLst() {
        final IntLst intLst = new IntLst();
        m_self.forEach(new Lst.IConsumer<Double>() {
            @Override
            public void runEach(int index, Double value) {
                intLst.add(DoubleUtil.of(value).intValue());
            }
        });
        return intLst;
    }

    /**
     * 重设保留小数点
     */
    public DouLst reSizeDecimal(final int defaultSize) {
        return (DouLst) m_self.map(new Lst.IMap<Double>() {
            @Override
            public Double mapEach(int index, Double value) {
                return DoubleUtil.of(value).reSizeDecimal(defaultSize);
            }
        });
    }

    /**
     * 四舍五入
     */
    public DouLst round() {
        return (DouLst) m_self.map(new Lst.IMap<Double>() {
            @Override
            public Double mapEach(int index, Double value) {
                // Math.round rounds halves toward positive infinity and returns a long, which is
                // widened back to double: 2.5 becomes 3.0 and -2.5 becomes -2.0.
                return Double.valueOf(Math.round(value));
            }
        });
    }

    /**
     * 四舍五入 -> IntLst
     */
    public IntLst toRoundIntLst() {
        return round().toIntLst();
    }

    @Override
    public StrLst toStrLst() {
        final StrLst sList = new StrLst();
        m_self.forEach(new Lst.IConsumer<Double>() {
            @Override
            public void runEach(int index, Double value) {
                // String.valueOf gives the Double's own text, such as 2.5 or 10.0; a null element
                // becomes the text null.
                sList.add(String.valueOf(value));
            }
        });
        return sList;
    }

    @Override
    public DouLst oddGets() {
        return DouLst.of(super.oddGets());
    }

    @Override
    public DouLst evenGets() {
        return DouLst.of(super.evenGets());
    }

    @Override
    public DouLst reverse() {
        return (DouLst) super.reverse();
    }

    @Override
    public DouLst reSize(int tempSize) {
        return DouLst.of(super.reSize(tempSize));
    }

    @Override
    public DouLst println() {
        println("");
        return m_self;
    }

    public DouLst println(String tag) {
        toStrLst().println(tag);
        return m_self;
    }

    @Override
    public Double[] toArray() {
        Double[] ds = new Double[size()];
        for (int i = 0; i < size(); i++)
            ds[i] = get(i);
        return ds;
    }

    public DouLst sort() {
        // Sorts a fresh copy in Double's natural ascending order, so this list keeps its order; a
        // null element makes Arrays.sort throw.
        Double[] ds = toArray();
        Arrays.sort(ds);
        return DouLst.of(ds);
    }

    @Override
    public DouLst shuffle() {
        return DouLst.of(super.shuffle());
    }

    public double max() {
        // Finds the maximum by a full sort, so each call copies the list and costs O(n log n).
        return sort().last();
    }

    public double min() {
        return sort().first();
    }

    public static void main(String[] args) {
        while (true) {
            // Prints the seconds elapsed since the previous pass, then records the new time and
            // sleeps 300 ms; the loop has no exit.
            double time = (System.currentTimeMillis() - m_lastTimeStamp) / 1000.0;
            System.out.println("current time = " + time);
            m_lastTimeStamp = System.currentTimeMillis();
            ThreadUtil.sleep(300L);
        }
    }

}
