/*
 * Immutable key/value holder created through factories. It has one shared empty instance, which
 * the emptiness checks detect by identity, and helpers that parse "key=value" text into an
 * optional pair.
 */
package com.library.android_common.component.common;

public class KV<K,V> extends Pair<K,V>{
    private static final KV<?,?> EMPTY = new KV<>(null,null);
    public final K k;
    public final V v;
    protected KV(K k, V v) {
        this.k = k;
        this.v = v;
    }
    public static <K, V> KV<K,V> of(K k, V v){
        return new KV<>(k,v);
    }

    /**
     * 返回一个默认的空KV
     */
    public static <K, V>  KV<K,V> empty(){
        @SuppressWarnings("unchecked")
        final KV <K, V> empty = (KV<K, V>) EMPTY;
        return empty;
    }
    /**
     * Only the first array entry, "=", is used as the separator.
     */
    public static Opt<KV<String,String>> split(String key){
        final String[] spl = new String[]{"=", ":", "->", "=>"};
        return split(key, spl[0]);
    }
    public static Opt<KV<String,String>> split(String key, String spl){
        // The separator is a regular expression, and only the first two pieces are kept, so
        // "a=b=c" gives ("a","b"); "a=" splits to one piece because trailing empty strings are
        // dropped, so it yields Opt.empty().
        final String[] split = key.split(spl);
        if(split.length < 2){
            return Opt.empty();
        }
        return Opt.of(KV.of(split[0], split[1]));
    }
    public Pair<K,V> toPair(){
        return Pair.of(k, v);
    }

    /**
     * 检查k,v值是否为空
     */
    public boolean isEmpty(){
        // Only the shared EMPTY instance counts, so KV.of(null, null) is not empty.
        return this == EMPTY;
    }

    /**
     * 是否有值
     */
    public boolean hasValue(){
        return !(this == EMPTY);
    }

    public boolean noValue(){
        return !hasValue();
    }

}
