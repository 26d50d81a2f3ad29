/*
 * Wraps a possibly null value behind chainable helpers, most of which return a new Opt built from
 * toString() of the value, where null reads as "null". getOr returns a default when the value is
 * null, is the text "null", is the shared EMPTY instance, or matches an entry added through not().
 * not() fills a per-instance exclusion list and returns the same object, so exclusions accumulate.
 * The parseTo methods turn null or unparseable input into zero or false. get, println, numOnly,
 * azOnly and the JSON conversions throw on null, and index-based string helpers throw when a
 * searched substring is absent.
 */
package com.library.android_common.component.common;

import android.util.Log;

import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.constant.Cs;
import com.library.android_common.util.JavaTools;
import com.library.android_common.util.StrUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opt=optional 可选 非必须的
 **/
public class Opt<T> {
    /**
     * Holds "" rather than null, so get() and toString() on it return "". Calling not() on it
     * grows a single list seen by every caller of empty().
     */
    public static final Opt<?> EMPTY = new Opt<>("");
    private T m_t;
    private Opt<T> m_self;
    private ArrayList<T> m_errorList = new ArrayList<>();

    public Opt(T t) {
        m_t = t;
        m_errorList = new ArrayList<>();
        m_self = this;
    }

    public static <T> Opt<T> of(T t) {
        return new Opt<>(t);
    }

    /**
     * 判断是否为空
     */
    public T get() {
        // Unlike getOr, only a real null fails here; a held "null" string or an excluded value is
        // returned as is.
        if (m_t == null) {
            throw new RuntimeException("T is null");
        }
        return m_t;
    }

    public T getOr(T def) {
        // The shared empty instance and the literal string "null" are treated like a null value
        // and yield the default.
        if (m_t != null && this != EMPTY && !(m_t instanceof String && m_t.equals("null"))) {
            for (T t : m_errorList) {
                // Matches by equals or identity, so Opt.of(0).not(0).getOr(5) returns 5.
                if (m_t.equals(t) || m_t == t) {
                    return def;
                }
            }
            return m_t;
        }
        return def;
    }

    public T getNullable() {
        return m_t;
    }

    public Opt<T> optGet() {
        return Opt.of(get());
    }

    public Opt<T> optGetOr(T def) {
        return Opt.of(getOr(def));
    }

    public Opt<T> optGetNullable() {
        return Opt.of(m_t);
    }

    public static <T> Opt<T> empty() {
        @SuppressWarnings("unchecked") final Opt<T> empty = (Opt<T>) EMPTY;
        return empty;
    }

    public <T> Opt<T> clear() {
        return empty();
    }

    /**
     * not()可以多次调用 但是数值没必要多次调用,数据都添加进了list
     */
    public Opt<T> not(Collection<T> erList) {
        // Mutates this instance, so later getOr calls on the same object see every value added so
        // far.
        m_errorList.addAll(erList);
        return m_self;
    }

    /**
     * not()可多个参数传入
     */
    public Opt<T> not(T... erAy) {
        for (T t : erAy) {
            m_errorList.add(t);
        }
        return m_self;
    }

    /**
     * 不为空
     */
    public Opt<String> notStrEmpty() {
        // Converts the value to text and excludes "", so getOr(def) on the result returns def for
        // empty text; a null value throws here.
        return Opt.of(m_t.toString()).not("");
    }

    public Opt<String> notStrNull() {
        // A value that is not a String throws ClassCastException; the literal "null" is excluded.
        return Opt.of((String) m_t).not("null");
    }

    public Opt<Integer> notPosEmpty() {
        // Unparseable text becomes 0, not -1, so "abc" passes the exclusion and getOr returns 0;
        // only a literal -1 is rejected.
        return Opt.of(toString()).parseToInt().not(-1);
    }

    @Override
    public String toString() {
        return m_t == null ? "null" : m_t.toString();
    }

    public Opt<String> toOptString() {
        return Opt.of(toString());
    }

    public String getOrStrEmpty() {
        final Lst<String> out = Lst.of();
        // Copies the exclusions as text so they still match after conversion:
        // Opt.of(3).not(3).getOrStrEmpty() gives "", and a null value also gives "" because its
        // text "null" is rejected by getOr.
        for (T t : m_errorList) {
            out.add(t.toString());
        }
        return toOptString().not(out.toList()).getOr("");
    }

    public Opt<String> trim() {
        return Opt.of(toString().trim());
    }

    public Opt<String> concat(String cat) {
        return Opt.of(toString().concat(cat));
    }

    public Opt<String> concatToHead(String cat) {
        return Opt.of(cat + toString());
    }

    public Opt<String> replace(String oldStr, String newStr) {
        return Opt.of(toString().replace(oldStr, newStr));
    }

    public Opt<String> replaceToStrEmpty(String oldStr) {
        return replace(oldStr, "");
    }

    public Opt<String> replaceAll(String regex, String newStr) {
        return Opt.of(toString().replaceAll(regex, newStr));
    }

    public Opt<String> replaceAllToEmpty(String regex) {
        return replaceAll(regex, "");
    }

    public Opt<String> insertToHead(String content, String newStr) {
        // Inserts newStr before the first occurrence of content: "abcd" with "c" and "X" gives
        // "ab", then "abX", then "abXcd". An absent content gives index -1 and substring throws.
        return subStr(0,toString().indexOf(content)).concat(newStr).concat(subStr(strIndexOf(content).get()).get());

    }

    public Opt<String> insertToTail(String content, String newStr){
        // Inserts after the first occurrence: "abcd" with "b" and "X" cuts at 1+1=2, giving
        // "ab"+"X"+"cd". The Opt parts join through their toString().
        return Opt.of(subStr(0,toString().indexOf(content) + content.length()) + newStr + subStr(toString().indexOf(content) + content.length()));
    }

    public Opt<String> subStr(int beginIndex) {
        return Opt.of(toString().substring(beginIndex));
    }

    public Opt<String> subStr(int beginIndex, int endIndex) {
        return Opt.of(toString().substring(beginIndex, endIndex));
    }

    public Opt<String> subIndexOf(String content){
        return Opt.of(toString()).subStr(toString().indexOf(content));
    }

    public Opt<String> subIndexOf(String content1, String content2){
        // Includes content1 and stops before content2: "a[b]c" with "[" and "]" gives
        // substring(1,3) = "[b".
        return Opt.of(toString().substring(toString().indexOf(content1),toString().indexOf(content2)));
    }

    public Opt<String> subLastIndexOf(String content){
        // Keeps the text before the first occurrence, so "a.b.c" with "." gives "a".
        return Opt.of(toString().substring(0, toString().indexOf(content)));
    }
    /**
     * @param regex 正则
     */
    public Opt<String[]> split(String regex){
        return Opt.of(toString().split(regex));
    }

    public Lst<Opt<String>> splitToLst(String regex){
        return Lst.of(toString().split(regex)).toOpts();
    }

    public Lst<String> splitToPureLst(String regex){
        return Lst.of(toString().split(regex));
    }

    public Lst<String> splitOfCommaToLst(){
        return Lst.of(toString().split(","));
    }

    public Opt<String[]> splitOfComma(){
        return split(",");
    }

    public Opt<Lst<String>> splitStrAll(){
        return Opt.of(Lst.of(toString().split("")));
    }

    public Opt<String> hasStr(String str, String ifHas) {
        return contains(str, ifHas, toString());
    }

    public Opt<String> hasNotStr(String str, String ifNotHas) {
        // Mirror of hasStr: the own text when str occurs, otherwise ifNotHas.
        return contains(str, toString(),ifNotHas);
    }

    public Opt<String> contains(String str, String hasStr, String notHasStr) {
        return Opt.of(toString().contains(str) ? hasStr : notHasStr);
    }

    /**
     * Url 解码
     */
    public Opt<String> decodeUrl() {
        return decodeUrl(Cs.UTF8);
    }

    /**
     * Url 编码
     */
    public Opt<String> encodeUrl() {
        return encodeUrl(Cs.UTF8);
    }

    public Opt<String> decodeUrl(Cs charset) {
        String result = toString();
        try {
            // On an unsupported charset the stack trace is printed and the text is returned
            // unchanged; encodeUrl behaves the same way.
            result = URLDecoder.decode(result, charset.code());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Opt.of(result);
    }

    public Opt<String> encodeUrl(Cs charset) {
        String result = toString();
        try {
            result = URLEncoder.encode(result, charset.code());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Opt.of(result);
    }

    public Opt<Integer> strIndexOf(String regex){
        return Opt.of(toString().indexOf(regex));

    }

    public Opt<Integer> strLastIndexOf(String regex){
        return Opt.of(toString().lastIndexOf(regex));
    }

    public boolean isTrue() {
        // Any value that parseToBoolean maps to false, including null or unknown text, gives false
        // here and true from isFalse.
        return parseToBoolean().get();
    }
    public boolean isFalse() {
        return !parseToBoolean().get();
    }
    public boolean isNull(){
        return getNullable() == null;
    }
    public Opt<Boolean> optIsNull(){
        return Opt.of(isNull());
    }

    /**
     * 仅对parseToBoolean()有效
     * return true : runtime
     */
    public void throwRunTimeException(String error){
        // Throws only when the value reads as true, for example Opt.of(count <
        // 0).throwRunTimeException("negative").
        if (parseToBoolean().isTrue()) {
            throw new RuntimeException(error);
        }
    }

    public Opt<Double> parseToDouble() {
        if (m_t == null) {
            return Opt.of(0D);
        }
        double out = 0;
        try {
            // Null gives 0.0; unparseable text prints the stack trace and also gives 0.0, so a
            // zero result cannot tell bad input from a real zero.
            out = Double.parseDouble(m_t.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return Opt.of(out);
    }

    public Opt<Integer> parseToInt() {
        if (m_t == null) {
            return Opt.of(0);
        }
        int out = 0;
        try {
            // Same fallback as parseToDouble, so "12a" and null both give 0; the long and float
            // versions below follow this pattern.
            out = Integer.parseInt(m_t.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return Opt.of(out);
    }

    public Opt<Long> parseToLong() {
        if (m_t == null) {
            return Opt.of(0L);
        }

        long out = 0;
        try {
            out = Long.parseLong(m_t.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return Opt.of(out);
    }

    public Opt<Float> parseToFloat() {
        if (m_t == null) {
            return Opt.of(0F);
        }
        float out = 0;
        try {
            out = Float.parseFloat(m_t.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return Opt.of(out);
    }

    public Opt<Boolean> parseToBoolean() {
        if (m_t == null) {
            return Opt.of(false);
        }
        final Lst<String> booleans = Lst.of("true", "false");
        // Text outside the "true"/"false" list returns false before Boolean.parseBoolean is
        // reached.
        if (!booleans.contains(m_t.toString())) {
            return Opt.of(false);
        }
        return Opt.of(Boolean.parseBoolean(m_t.toString()));
    }

    public void println() {
        // Calls m_t.toString() directly instead of toString(), so a null value throws.
        System.out.println(m_t.toString());
    }

    public void println_d(String tag) {
        // The log tag is always "Opt"; the argument is only prefixed to the message.
        Log.d(Opt.class.getSimpleName(), tag.concat(toString()));
    }

    public void println_d() {
        println_d("");
    }

    public Opt<String> numOnly() {
        return Opt.of(m_t.toString().replaceAll("[^0-9]", ""));
    }

    public Opt<String> azOnly() {
        return Opt.of(m_t.toString().replaceAll("[^a-zA-Z]", ""));
    }

    public String regularEx(String... regEx) {
        // Removes every match of a pattern built through StrUtil from the list text of regEx.
        return m_t.toString().replaceAll(StrUtil.bracketsOf(StrUtil.doubleQuoteOf(Lst.of(regEx).toString())), "");
    }

    public static Opt<String> ofJson(JSONObject jsObj, String key) {
        if (jsObj != null && jsObj.has(key)) {
            // A null object or missing key yields an Opt holding "", not the shared empty
            // instance.
            return Opt.of(jsObj.optString(key));
        }
        return Opt.of("");
    }

    public Opt<JSONObject> toJsonObj() {
        JSONObject jsObj = null;
        try {
            // get() throws on null; invalid JSON prints the error and yields an Opt holding null,
            // so callers still need a null check.
            jsObj = new JSONObject(get().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Opt.of(jsObj);
    }

    public Opt<JSONArray> toJsonArray(){
        JSONArray array = null;
        try {
            array = new JSONArray(get().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Opt.of(array);
    }

    public static void main(String[] args) {
        String tag = "asasasas";
        // Prints the concatenated text and its byte count under the platform default charset.
        JavaTools.println("name = " + tag.concat("   ").concat("defergweerfer") + ", length = " + tag.concat("   ").concat("defergweerfer").getBytes().length);
    }
}
