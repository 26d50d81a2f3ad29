/*
 * Holds up to ten values of independent types in mutable slots. The shorter constructors each add
 * one null and delegate onward until the ten-argument constructor assigns every field. The static
 * factories fill the unused type slots with Void. The gen methods emit getter, setter and factory
 * source text through JavaTools.println and read no fields.
 */
package com.library.android_common.component.common.tuple;

import com.library.android_common.util.JavaTools;
import com.library.android_common.util.StrUtil;

/**
 * 元组
 */

public class Tuple<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10> {

    /**
     * A slot not given to a constructor holds null, and any slot can be replaced later through its
     * setter.
     */
    private V1 m_v1;
    private V2 m_v2;
    private V3 m_v3;
    private V4 m_v4;
    private V5 m_v5;
    private V6 m_v6;
    private V7 m_v7;
    private V8 m_v8;
    private V9 m_v9;
    private V10 m_v10;

    /**
     * Three values pass through seven this(...) calls to the ten-argument constructor, leaving
     * m_v4 through m_v10 null.
     */
    public Tuple(V1 v1, V2 v2, V3 v3) {
        this(v1, v2, v3, null);
    }

    public Tuple(V1 v1, V2 v2, V3 v3, V4 v4) {
        this(v1, v2, v3, v4, null);
    }

    public Tuple(V1 v1, V2 v2, V3 v3, V4 v4, V5 v5) {
        this(v1, v2, v3, v4, v5, null);
    }

    public Tuple(V1 v1, V2 v2, V3 v3, V4 v4, V5 v5, V6 v6) {
        this(v1, v2, v3, v4, v5, v6, null);
    }

    public Tuple(V1 v1, V2 v2, V3 v3, V4 v4, V5 v5, V6 v6, V7 v7) {
        this(v1, v2, v3, v4, v5, v6, v7, null);
    }

    public Tuple(V1 v1, V2 v2, V3 v3, V4 v4, V5 v5, V6 v6, V7 v7, V8 v8) {
        this(v1, v2, v3, v4, v5, v6, v7, v8, null);
    }

    public Tuple(V1 v1, V2 v2, V3 v3, V4 v4, V5 v5, V6 v6, V7 v7, V8 v8, V9 v9) {
        this(v1, v2, v3, v4, v5, v6, v7, v8, v9, null);
    }

    /**
     * The only constructor that assigns fields; every other constructor ends here.
     */
    public Tuple(V1 v1, V2 v2, V3 v3, V4 v4, V5 v5, V6 v6, V7 v7, V8 v8, V9 v9, V10 v10) {
        m_v1 = v1;
        m_v2 = v2;
        m_v3 = v3;
        m_v4 = v4;
        m_v5 = v5;
        m_v6 = v6;
        m_v7 = v7;
        m_v8 = v8;
        m_v9 = v9;
        m_v10 = v10;
    }


    /**
     * The three-value factory is named create, while the four- to ten-value ones are named of;
     * Void type slots can hold only null.
     */
    public static <V1, V2, V3> Tuple<V1,V2,V3,Void,Void,Void,Void,Void,Void,Void> create(V1 v1, V2 v2, V3 v3){
        return new Tuple<>(v1, v2, v3);
    }

    public static <V1, V2, V3,V4> Tuple<V1,V2,V3,V4,Void,Void,Void,Void,Void,Void> of(V1 v1, V2 v2, V3 v3, V4 v4){
        return new Tuple<>(v1, v2, v3,v4);
    }


    public static <V1, V2, V3, V4,V5> Tuple<V1,V2,V3,V4,V5,Void,Void,Void,Void,Void> of(V1 v1, V2 v2, V3 v3, V4 v4, V5 v5){
        return new Tuple<>(v1, v2, v3,v4,v5);
    }

    public static <V1, V2, V3, V4, V5,V6> Tuple<V1,V2,V3,V4,V5,V6,Void,Void,Void,Void> of(V1 v1, V2 v2, V3 v3, V4 v4,V5 v5,V6 v6){
        return new Tuple<>(v1, v2, v3,v4,v5,v6);
    }

    public static <V1, V2, V3, V4, V5,V6,V7> Tuple<V1,V2,V3,V4,V5,V6,V7,Void,Void,Void> of(V1 v1, V2 v2, V3 v3, V4 v4,V5 v5,V6 v6,V7 v7){
        return new Tuple<>(v1, v2, v3,v4,v5,v6,v7);
    }

    public static <V1, V2, V3, V4, V5,V6,V7,V8> Tuple<V1,V2,V3,V4,V5,V6,V7,V8,Void,Void> of(V1 v1, V2 v2, V3 v3, V4 v4,V5 v5,V6 v6,V7 v7,V8 v8){
        return new Tuple<>(v1, v2, v3,v4,v5,v6,v7,v8);
    }

    public static <V1, V2, V3, V4, V5,V6,V7,V8,V9> Tuple<V1,V2,V3,V4,V5,V6,V7,V8,V9,Void> of(V1 v1, V2 v2, V3 v3, V4 v4,V5 v5,V6 v6,V7 v7,V8 v8,V9 v9){
        return new Tuple<>(v1, v2, v3,v4,v5,v6,v7,v8,v9);
    }

    public static <V1, V2, V3, V4, V5,V6,V7,V8,V9,V10> Tuple<V1,V2,V3,V4,V5,V6,V7,V8,V9,V10> of(V1 v1, V2 v2, V3 v3, V4 v4,V5 v5,V6 v6,V7 v7,V8 v8,V9 v9,V10 v10){
        return new Tuple<>(v1, v2, v3,v4,v5,v6,v7,v8,v9,v10);
    }

    /**
     * Each getter returns the stored reference, or null for a slot never set.
     */
    public V1 v1(){
        return m_v1;
    }

    public V2 v2(){
        return m_v2;
    }

    public V3 v3(){
        return m_v3;
    }

    public V4 v4(){
        return m_v4;
    }

    public V5 v5(){
        return m_v5;
    }

    public V6 v6(){
        return m_v6;
    }

    public V7 v7(){
        return m_v7;
    }

    public V8 v8(){
        return m_v8;
    }

    public V9 v9(){
        return m_v9;
    }

    public V10 v10(){
        return m_v10;
    }

    /**
     * Each setter replaces one slot in place; a Void-typed slot accepts only null.
     */
    public void setV1(V1 v1) {
        m_v1 = v1;
    }

    public void setV2(V2 v2) {
        m_v2 = v2;
    }

    public void setV3(V3 v3) {
        m_v3 = v3;
    }

    public void setV4(V4 v4) {
        m_v4 = v4;
    }

    public void setV5(V5 v5) {
        m_v5 = v5;
    }

    public void setV6(V6 v6) {
        m_v6 = v6;
    }

    public void setV7(V7 v7) {
        m_v7 = v7;
    }

    public void setV8(V8 v8) {
        m_v8 = v8;
    }

    public void setV9(V9 v9) {
        m_v9 = v9;
    }

    public void setV10(V10 v10) {
        m_v10 = v10;
    }

    /**
     * Emits the text of ten getters, v1 to v10, through JavaTools.println.
     */
    public void genGetter(){
        for (int i = 1; i < 11; i++) {
            JavaTools.println("public V"+i+" v"+i+"(){");
            JavaTools.println(" return m_v"+i+";");
            JavaTools.println("}\n");
        }
    }

    /**
     * Emits the text of ten setters in the same shape as those above.
     */
    public void genSetter(){
        for (int i = 1; i < 11; i++) {
            JavaTools.println("public void setV"+i+"(V"+i+" v"+i+"){");
            JavaTools.println(" m_v"+i+" = v"+i+";");
            JavaTools.println("}\n");
        }
    }

    /**
     * For each size from 4 to 10, builds the type list, the typed parameter list and the argument
     * list, then emits an of factory from them.
     */
    public void genConstruct() {
        for (int i = 4; i < 11; i++) {
            StringBuilder variables = new StringBuilder();
            StringBuilder variables1 = new StringBuilder();
            StringBuilder variables2 = new StringBuilder();
            for (int j=1;j<=i;j++){
                variables.append("V"+j);variables.append(",");
                variables1.append("V"+j);variables1.append(" ");variables1.append("v"+j);if (j!=i) variables1.append(",");
                variables2.append("v"+j);if (j!=i) variables2.append(",");
            }
            // Each type name was followed by a comma, so the last one is cut; for i=4,
            // "V1,V2,V3,V4," becomes "V1,V2,V3,V4".
            variables.setLength(variables.length()-1);

            JavaTools.println("public static <"+variables.toString()+"> Tuple of "+StrUtil.sbracketsOf(variables1.toString())+" {");
            JavaTools.println("return new Tuple "+StrUtil.sbracketsOf(variables2.toString())+";");
            JavaTools.println("}\n");
        }
    }

    public static void main(String[] args) {
    }
}
