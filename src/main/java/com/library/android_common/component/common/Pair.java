package com.library.android_common.component.common;

/**
 * Mutable key/value holder; k() and v() read the current values, setK/setV replace them in place.
 */
public class Pair<K, V> {
    private K m_k;
    private V m_v;

    /**
     * Both slots start null.
     */
    public Pair() {
    }

    public Pair(K k, V v) {
        m_k = k;
        m_v = v;
    }

    /**
     * Same as the constructor, but the type arguments are inferred.
     */
    public static <K, V> Pair<K, V> of(K k, V v) {
        return new Pair<>(k, v);
    }

    public K k() {
        return m_k;
    }

    public V v() {
        return m_v;
    }

    public void setK(K k) {
        m_k = k;
    }

    public void setV(V v) {
        m_v = v;
    }

    /**
     * A null key gives an Opt holding null, so getOr returns its default.
     */
    public Opt<K> optK() {
        return Opt.of(m_k);
    }
}
