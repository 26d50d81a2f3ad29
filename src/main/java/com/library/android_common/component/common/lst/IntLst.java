/*
 * A list of Integer values built on Lst, with factories from varargs, primitive int arrays and
 * StrLst. It also offers sum, sorting, min and max, an evenly spaced series generator, and a
 * lookup that finds where a value falls between neighbouring elements. Sort builds a new IntLst
 * from a copied array instead of reordering this one.
 */
package com.library.android_common.component.common.lst;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * 自定义 数组类
 */
public class IntLst extends Lst<Integer> {

    private IntLst m_self = this;

    public IntLst(Lst<Integer> lst) {
        super(lst.toList());
    }

    public IntLst(Iterable<Integer> iterable) {
        super(iterable);
    }

    public IntLst(ArrayList<Integer> list) {
        super(list);
    }

    public IntLst(Collection<Integer> coll) {
        super(coll);
    }

    public IntLst(Enumeration<Integer> e) {
        super(e);
    }

    public IntLst(Iterator<Integer> iterator) {
        super(iterator);
    }

    public IntLst(Integer... vals) {
        super(vals);
    }

    public static IntLst of(Integer... vals) {
        return new IntLst(vals);
    }

    public static IntLst of(Lst<Integer> vals) {
        return new IntLst(vals);
    }

    public static IntLst of(ArrayList<Integer> vals) {
        return new IntLst(vals);
    }

    public static IntLst of(int... ints) {
        // Starts from an empty Lst and boxes each int in turn, since an int[] cannot be passed to
        // the Integer varargs constructor.
        Lst<Integer> lst = Lst.of(new Integer[0]);
        for (int value : ints)
            lst.add(value);
        return new IntLst(lst);
    }

    public static IntLst of(StrLst strLst) {
        final IntLst result = new IntLst();
        // Each string goes through Opt.parseToInt, and its result is added as it is.
        strLst.forEach((i, e) -> result.add(Opt.of(e).parseToInt().get()));
        return result;
    }

    @Override
    public boolean containsNot(Integer item) {
        return super.containsNot(item);
    }

    @Override
    public boolean contains(Integer item) {
        return super.contains(item);
    }

    public boolean containgsAll(Integer... ii) {
        return super.containsAll(ii);
    }

    public int sum() {
        // Overflow wraps silently under int arithmetic: Integer.MAX_VALUE plus 1 sums to
        // Integer.MIN_VALUE.
        int ret = 0;
        for (int val : m_self.toList())
            ret += val;
        return ret;
    }

    public Lst<Integer> toLst() {
        return m_self;
    }

    @Override
    public StrLst toStrLst() {
        final StrLst strLst = new StrLst();
        m_self.forEach((i, e) -> strLst.add(String.valueOf(e)));
        return strLst;
    }

    @Override
    public IntLst oddGets() {
        return IntLst.of(super.oddGets());
    }

    @Override
    public IntLst evenGets() {
        return IntLst.of(super.evenGets());
    }

    public Pair<Integer, Integer> rangesIndex(final int userValue) {
        // Each element not below userValue moves K to its index; the first element below userValue
        // sets K to the index before it and V to its own index, and returns true to breakForEach.
        // When that true ends the walk, [5, 3, 1] with userValue 4 gives (0, 1); a first element
        // below gives (-1, 0), and with no element below V stays -1 and K sits on the last index
        // visited.
        final Pair<Integer, Integer> range = Pair.of(-1, -1);
        breakForEach(new Lst.IBreakConsumer<Integer>() {
            @Override
            public boolean runEach(int index, Integer curValue) {
                if (userValue > curValue) {
                    range.setK(index - 1);
                    range.setV(index);
                    return true;
                } else {
                    range.setK(index);
                    return false;
                }
            }
        });
        return range;
    }

    /**
     * 生成一个等值数列
     *
     * @param size  数列长度
     * @param total 数列尾值
     */
    public static IntLst equalSeriesOf(int size, int total) {
        IntLst integers = new IntLst();
        int total2 = total;
        int sum = 0;
        // Integer division drops the remainder, so the last value can fall short of total: size 3
        // and total 10 give dis 3 and the series 3, 6, 9. A size of 0 throws ArithmeticException.
        int dis = total2 / size;

        while (size > 0) {
            sum += dis;
            integers.add(sum);
            --size;
        }
        return integers;
    }

    @Override
    public IntLst reverse() {
        return (IntLst) super.reverse();
    }

    @Override
    public IntLst println() {
        println("");
        return m_self;
    }

    public IntLst println(String tag) {
        toStrLst().println(tag);
        return m_self;
    }

    @Override
    public Integer[] toArray() {
        Integer[] li = new Integer[size()];
        for (int i = 0; i < size(); i++)
            li[i] = get(i);
        return li;
    }

    public IntLst sort() {
        // Arrays.sort works on a fresh copy in ascending order, so this list is left as it was.
        Integer[] li = toArray();
        Arrays.sort(li);
        return IntLst.of(li);
    }

    @Override
    public IntLst shuffle() {
        return IntLst.of(super.shuffle());
    }

    public double max() {
        // Each call runs a full sort, and the Integer result is widened to double on return.
        return sort().last();
    }

    public double min() {
        return sort().first();
    }

    public static void main(String[] args) {
        // Passing an int[] selects the of(int...) factory.
        IntLst lst = IntLst.of(new int[]{1, 3, 4, 5, 6, 7, 8});
        lst.println();
    }

}
