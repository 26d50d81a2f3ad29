package com.library.android_common.component.common;

import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of key/value pairs; keys may repeat, and lookups by key or value take the first
 * match in insertion order.
 */
public class Pairs<K, V> {
    /**
     * Not final, because removeByVal swaps in a new list.
     */
    private ArrayList<Pair<K, V>> m_pairs = new ArrayList<>();

    public Pairs() {
    }

    public static <K, V> Pairs<K, V> of() {
        return new Pairs<>();
    }

    public static <K, V> Pairs<K, V> of(K k, V v) {
        return new Pairs<K, V>().add(k, v);
    }

    /**
     * Copies the references of the given pairs; the pairs themselves are shared, not cloned.
     */
    public static <K, V> Pairs<K, V> of(Lst<Pair<K, V>> lst) {
        return of(lst.toList());
    }

    public static <K, V> Pairs<K, V> of(List<Pair<K, V>> list) {
        Pairs<K, V> pairs = new Pairs<>();
        // Takes the given list's elements, not the list, so later changes to that list do not
        // reach here.
        pairs.m_pairs.addAll(list);
        return pairs;
    }

    public Pairs<K, V> add(K k, V v) {
        m_pairs.add(Pair.of(k, v));
        return this;
    }

    public Pairs<K, V> clear() {
        m_pairs.clear();
        return this;
    }

    public boolean isEmpty() {
        return m_pairs.isEmpty();
    }

    public int size() {
        return m_pairs.size();
    }

    public Pair<K, V> get(int index) {
        return m_pairs.get(index);
    }

    /**
     * first and last throw IndexOutOfBoundsException on an empty Pairs; check isEmpty first.
     */
    public Pair<K, V> first() {
        return m_pairs.get(0);
    }

    public Pair<K, V> last() {
        return m_pairs.get(m_pairs.size() - 1);
    }

    /**
     * Returns a new list; adding to or removing from it leaves this Pairs unchanged.
     */
    public ArrayList<Pair<K, V>> toList() {
        return new ArrayList<>(m_pairs);
    }

    /**
     * Keys in pair order, with repeats and nulls kept.
     */
    public ArrayList<K> toKList() {
        ArrayList<K> keys = new ArrayList<>();
        for (Pair<K, V> p : m_pairs) {
            keys.add(p.k());
        }
        return keys;
    }

    public ArrayList<V> toVList() {
        ArrayList<V> vals = new ArrayList<>();
        for (Pair<K, V> p : m_pairs) {
            vals.add(p.v());
        }
        return vals;
    }

    public Lst<K> toKLst() {
        return Lst.of(toKList());
    }

    public Lst<V> toVLst() {
        return Lst.of(toVList());
    }

    /**
     * Key of the first pair whose value equals val; when none matches the Opt holds null, so
     * getOr gives the caller's default.
     */
    public Opt<K> optGetKeyByVal(V val) {
        for (Pair<K, V> p : m_pairs) {
            // A null val matches a pair whose value is null.
            if (p.v() == null ? val == null : p.v().equals(val)) {
                return Opt.of(p.k());
            }
        }
        return Opt.of(null);
    }

    /**
     * Value of the first pair whose key equals key, or null when no key matches.
     */
    public V getValbyKey(K key) {
        for (Pair<K, V> p : m_pairs) {
            if (p.k() == null ? key == null : p.k().equals(key)) {
                return p.v();
            }
        }
        // A key mapped to null also gives null, so a missing key and a null value look the same.
        return null;
    }

    /**
     * Removes every pair whose value equals val, in place.
     */
    public Pairs<K, V> removeByVal(V val) {
        // Filtering into a new list avoids removing from m_pairs during the for-each loop.
        ArrayList<Pair<K, V>> kept = new ArrayList<>();
        for (Pair<K, V> p : m_pairs) {
            if (!(p.v() == null ? val == null : p.v().equals(val))) {
                kept.add(p);
            }
        }
        m_pairs = kept;
        return this;
    }

    public Pairs<K, V> forEach(IConsumer<K, V> ic) {
        // Size is read on every pass, so pairs that ic adds during the loop are visited too.
        for (int i = 0; i < m_pairs.size(); i++) {
            ic.runEach(i, m_pairs.get(i));
        }
        return this;
    }

    public interface IConsumer<K, V> {
        void runEach(int index, Pair<K, V> pair);
    }
}
