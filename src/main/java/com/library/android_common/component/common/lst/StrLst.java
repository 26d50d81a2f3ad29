/*
 * A list of String values built on Lst, with helpers to split text into elements, join elements
 * back into one string, trim or append to elements, drop elements that are empty or hold a given
 * substring, and parse elements into IntLst or DouLst. Most element-wise helpers go through map or
 * removeIf and return that result as a StrLst. main only cleans a fixed text and prints it.
 */
package com.library.android_common.component.common.lst;

import com.library.android_common.component.common.Opt;
import com.library.android_common.constant.Cs;
import com.library.android_common.util.JavaTools;
import com.library.android_common.util.StrUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * 自定义 数组类
 */
public class StrLst extends Lst<String> {

    /**
     * 对 data 按 cs编码 切割成一个StrLst对象
     */
    public static StrLst encodeOf(byte[] data, Cs cs) {
        // On Java 8 and later, split with an empty regex yields one element per char, so "abc"
        // becomes [a, b, c]; an empty decoded text gives one empty element.
        return of(StrUtil.encode(data, cs).split(""));
    }

    private StrLst m_self = this;

    public StrLst(Lst<String> lst) {
        super(lst.toList());
    }

    public StrLst(Iterable<String> iterable) {
        super(iterable);
    }

    public StrLst(ArrayList<String> list) {
        super(list);
    }

    public StrLst(Collection<String> coll) {
        super(coll);
    }

    public StrLst(Enumeration<String> e) {
        super(e);
    }

    public StrLst(Iterator<String> iterator) {
        super(iterator);
    }

    public StrLst(String... texts) {
        super(texts);
    }

    public static StrLst of(String... texts) {
        return new StrLst(texts);
    }

    public static StrLst of(Lst<String> lst) {
        return new StrLst(lst);
    }

    public static StrLst of(ArrayList<String> list) {
        return new StrLst(list);
    }

    public static StrLst split(String texts, String splitRegex) {
        // String.split treats splitRegex as a regular expression and drops trailing empty strings:
        // "a,b,," split on "," gives [a, b].
        return StrLst.of(texts.split(splitRegex));
    }

    @Override
    public boolean containsNot(String text) {
        return super.containsNot(text);
    }

    @Override
    public boolean contains(String text) {
        return super.contains(text);
    }

    public boolean containgsAll(String... texts) {
        return super.containsAll(texts);
    }

    public boolean hasStrEmpty() {
        // Matches only the exact empty string; an element made of spaces does not count.
        return contains("");
    }

    @Override
    public String[] toArray() {
        return super.toArray();
    }

    public StrLst trim() {
        // String.trim strips leading and trailing chars up to the space code point from each
        // element; a null element throws NullPointerException.
        return map((i, e) -> e.trim());
    }

    /**
     * 删除所有空串""的元素 （不是有空白符哦）
     */
    public StrLst removeAllEmpty() {
        return (StrLst) m_self.removeIf(v -> v.isEmpty());
    }

    /**
     * 删除所有包含空格的元素 (注意区分 removeAllEmpty )
     */
    public StrLst removeAllSpace() {
        // Removes elements that contain a space character anywhere; tabs and other whitespace are
        // not matched.
        return removeAllRegex(" ");
    }

    /**
     * 删除所有包含 regex 字符串的元素 (注意区分 removeAllEmpty )
     */
    public StrLst removeAllRegex(final String regex) {
        // String.contains matches the text literally, not as a regular expression, so "." removes
        // only elements holding an actual dot; a null element throws NullPointerException.
        return (StrLst) super.removeIf(v -> v.contains(regex));
    }

    @Override
    public ArrayList<String> toList() {
        return super.toList();
    }

    public Lst<String> toLst() {
        return m_self;
    }

    @Override
    public Collection<String> toColls() {
        return super.toColls();
    }

    @Override
    public String toString() {
        // With an empty separator the elements run together: [a, b] becomes "ab".
        return toString("");
    }

    /**
     * list转String
     */
    @Override
    public String toString(String regex) {
        // The separator goes only between elements, never after the last: [a, b, c] with ", "
        // gives "a, b, c", an empty list gives "", and a null element appears as null.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < m_self.size(); i++) {
            if (i == m_self.size() - 1) {
                texts.append(m_self.get(i));
            } else {
                texts.append(m_self.get(i) + regex);
            }
        }
        return texts.toString();
    }

    public String toCsString() {
        return toString(", ");
    }

    /**
     * 所有元素头部插入字符
     *
     * @param insertRegex -> 代表需要在头部截取字符 的 字符
     * @param insertText  -> 代表需要在头部插入 的 字符
     */
    public StrLst insertAllToHead(final String insertRegex, final String insertText) {
        // Each element goes through Opt.insertToHead with insertRegex and insertText, and the
        // result is taken as it is.
        return m_self.map((i, e) -> Opt.of(e).insertToHead(insertRegex, insertText).get());
    }

    @Override
    public StrLst forEach(IConsumer<String> action) {
        return (StrLst) super.forEach(action);
    }

    @Override
    public StrLst backForEach(IConsumer<String> action) {
        return (StrLst) super.backForEach(action);
    }

    @Override
    public StrLst breakForEach(IBreakConsumer<String> action) {
        return (StrLst) super.breakForEach(action);
    }

    @Override
    public StrLst map(IMap<String> action) {
        return (StrLst) super.map(action);
    }

    public IntLst toIntLst() {
        // Converts through parseAllToInt, whose result is passed to an IntLst factory.
        return IntLst.of(parseAllToInt());
    }

    public DouLst toDouLst() {
        final DouLst dList = new DouLst();
        m_self.forEach((i, e) -> {
            // A parse result is added as it is, so every element has to parse.
            dList.add(Opt.of(e).parseToDouble().get());
        });
        return dList;
    }

    @Override
    public StrLst println() {
        return (StrLst) super.println();
    }

    @Override
    public StrLst oddGets() {
        return of(super.oddGets());
    }

    @Override
    public StrLst evenGets() {
        return of(super.evenGets());
    }

    @Override
    public String circularGet(int index) {
        return StrUtil.of(super.circularGet(index));
    }

    @Override
    public StrLst reverse() {
        return (StrLst) super.reverse();
    }

    public StrLst println(String tag) {
        // Prints the tag followed by the ArrayList text form: tag "x:" with elements a and b
        // prints "x:[a, b]".
        JavaTools.println(tag + m_self.toList());
        return m_self;
    }

    @Override
    public StrLst lastSub(int startIndex, int endIndex) {
        return (StrLst) super.lastSub(startIndex, endIndex);
    }

    @Override
    public StrLst sub(int startIndex) {
        return (StrLst) super.sub(startIndex);
    }

    @Override
    public StrLst sub(int startIndex, int endIndex) {
        return (StrLst) super.sub(startIndex, endIndex);
    }

    /**
     * 所有字本后面字符串
     */
    public StrLst concat(final String text) {
        // String.concat appends text to each element; a null element throws NullPointerException.
        return map((i, e) -> e.concat(text));
    }

    /**
     * 指定字本后面字符串
     *
     * @param index -> 插入对应第几个 text
     */
    public StrLst concat(final int index, final String text) {
        // Only the element at position index gets text; an index outside the list matches no
        // position, so every element comes back unchanged.
        return map((i, e) -> index == i ? e.concat(text) : e);
    }

    public static void main(String[] args) {
        // The literal holds backslash-escaped quotes; the chain strips spaces, then pairs of
        // backslashes, then each remaining single backslash, leaving plain quoted keys with the
        // line breaks kept.
        String lastText = "[{\\\"t\\\": 0, \\\"f\\\": 0}, {\\\"t\\\": 1, \\\"f\\\": 0},\n" +
                "{\\\"t\\\": 1.4, \\\"f\\\": 1}, {\\\"t\\\": 1.9, \\\"f\\\": 2.0}, {\\\"t\\\": 2.8,\n" +
                "\\\"f\\\": 3.4}, {\\\"t\\\": 3.3, \\\"f\\\": 4.4}, {\\\"t\\\": 4.1, \\\"f\\\": 4.9},\n" +
                "{\\\"t\\\": 5.2, \\\"f\\\": 5.5}, {\\\"t\\\": 5.9, \\\"f\\\": 6}, {\\\"t\\\": 6.5,\n" +
                "\\\"f\\\": 6.6}, {\\\"t\\\": 7.6, \\\"f\\\": 7.4}, {\\\"t\\\": 7.7, \\\"f\\\": 8.0},\n" +
                "{\\\"t\\\": 8, \\\"f\\\": 9.1}, {\\\"t\\\": 8.3, \\\"f\\\": 9.9}, {\\\"t\\\": 8.4,\n" +
                "\\\"f\\\": 10.9}, {\\\"t\\\": 9.3, \\\"f\\\": 11.9}, {\\\"t\\\": 10.4, \\\"f\\\": 2},\n" +
                "{\\\"t\\\": 11.1, \\\"f\\\": 1.3}, {\\\"t\\\": 11.4, \\\"f\\\": 0}, {\\\"t\\\": 11.9,\n" +
                "\\\"f\\\": 0}, {\\\"t\\\": 12.7, \\\"f\\\": 1.3}, {\\\"t\\\": 13.3, \\\"f\\\": 1.6},\n" +
                "{\\\"t\\\": 14.4, \\\"f\\\": 1.8}, {\\\"t\\\": 14.8, \\\"f\\\": 3.3}, {\\\"t\\\":\n" +
                "14.9, \\\"f\\\": 4.4}, {\\\"t\\\": 15.6, \\\"f\\\": 6}, {\\\"t\\\": 15.8, \\\"f\\\":\n" +
                "6}, {\\\"t\\\": 16.7, \\\"f\\\": 0}, {\\\"t\\\": 17, \\\"f\\\": 0.3}, {\\\"t\\\":\n" +
                "17.5, \\\"f\\\": 0.3}, {\\\"t\\\": 17.6, \\\"f\\\": 1.3}, {\\\"t\\\": 17.7,\n" +
                "\\\"f\\\": 2.9}, {\\\"t\\\": 18, \\\"f\\\": 4.6}, {\\\"t\\\": 18.1, \\\"f\\\": 5.3},\n" +
                "{\\\"t\\\": 19.1, \\\"f\\\": 0}]"
                .replaceAll(" ", "")
                .replaceAll("\\\\\\\\", "")
                .replaceAll(Pattern.quote("\\"), "");
        JavaTools.println(lastText);
    }
}
