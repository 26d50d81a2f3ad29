/*
 * A Lst of ten-slot Tuples, built from another Lst's array, that can turn its tuples into Pairs of
 * their first two values.
 */
package com.library.android_common.component.common.tuple;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.Pairs;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.JavaTools;

/**
 * 元组集合
 */

public class Tuples<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10> extends Lst<Tuple<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10>> {
    /**
     * m_self refers to this same object.
     */
    private Tuples<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10> m_self = this;

    public Tuples(Lst<? extends Tuple<V1, V2, V3, V4, V5, V6, V7, V8, V9, V10>> lst) {
        // The result of lst.toArray() is cast to a tuple array before it is handed to the Lst
        // constructor.
        super((Tuple<V1, V2, V3, V4, V5, V6, V7, V8, V9, V10>[]) lst.toArray());
    }

    public static <V1, V2, V3, V4, V5, V6, V7, V8, V9, V10> Tuples<V1, V2, V3, V4, V5, V6, V7, V8, V9, V10> of(Lst<? extends Tuple<V1, V2, V3, V4, V5, V6, V7, V8, V9, V10>> lst){
      return new Tuples<>(lst);
    }


    /**
     * Adds one pair (v1, v2) per tuple in list order to a Pairs from Pairs.of(); the other eight
     * slots are ignored.
     */
    public Pairs<V1,V2> toPairs_v1v2(){
        Pairs<V1,V2> pairs = Pairs.of();
        for (Tuple<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10> tpl:m_self.toList()){
            pairs.add(tpl.v1(),tpl.v2());
        }
        return pairs;
    }

    public static void main(String[] args) {
        of(Lst.of(new Tuple3[]{Tuple3.of("A1","A2","A3"),Tuple3.of("B1","B2","B3"),Tuple3.of("C1","C2","C3")}))
                .toPairs_v1v2().forEach(new Pairs.IConsumer<String, String>() {
            @Override
            public void runEach(int index, Pair<String, String> pair) {
                // Each printed line shows index+1, then the pair's key and value separated by a
                // comma.
                JavaTools.println((index+1)+". "+pair.k()+", "+pair.v());
            }
        });
    }

    public enum V{
        V1,V2,V3,V4,V5,V6,V7,V8,V9,V10
    }
}
