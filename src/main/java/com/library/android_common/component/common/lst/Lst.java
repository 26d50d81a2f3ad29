/*
 * Wraps an ArrayList in a chainable list API. Constructors and the static of-style factories copy
 * elements in. Most instance methods either change the backing list and return the receiver
 * (m_self), or work on a copy made by self() and return that copy. Check which one a method does
 * before chaining: add, remove, gets, sub, map, reverse and distinct change the receiver, while
 * reSize, backRemoveTo, rangeRemoveTo, convert and the parse methods leave it alone. The numeric
 * helpers parse each element's toString through Opt before summing or merging.
 */
package com.library.android_common.component.common.lst;

import android.util.Log;

import com.library.android_common.component.common.Opt;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.JavaTools;
import com.library.android_common.util.StrUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

public class Lst<E> {

    /**
     * Backing store. toList hands it out directly, but gets, sub, lastSub and distinct replace it
     * with a new list, so a reference taken from an earlier toList stops tracking the receiver
     * after those calls.
     */
    private ArrayList<E> m_lst;
    /**
     * Set to this by init in every constructor and never reassigned; mutating methods return it so
     * chained calls keep acting on the same object.
     */
    private Lst m_self;
    /**
     * These callback fields hold the last callback given to forEach, backForEach, takeEach, map,
     * convert or removeIf, and those loops read the field on every step.
     */
    private IConsumer<E> m_iconsumer;
    private IMap<E> m_imap;
    private IConvert m_iconvert;
    private IPredicate<E> m_ipredicate;

    public Lst(){
        init();
    }

    public Lst(Iterable<E> sources){
        init();

        for (E e : sources) {
            this.m_lst.add(e);
        }
    }

    public Lst(Collection<E> sources){
        init();

        for (E e : sources) {
            m_lst.add(e);
        }
    }

    public Lst(Enumeration<E> sources) {
        init();

        while (sources.hasMoreElements()) {
            m_lst.add(sources.nextElement());
        }
    }

    public Lst(Iterator<E> sources) {
        init();

        while (sources.hasNext()) {
            m_lst.add(sources.next());
        }
    }

    /**
     * Also the target of ofArray, so an array passed there is copied slot by slot rather than
     * wrapped.
     */
    public Lst(E... items) {
        init();

        for (int i = 0; i < items.length; i++) {
            m_lst.add(items[i]);
        }
    }

    /**
     * Copies the current elements into a new Lst through the Collection constructor; methods
     * chained on the result leave the receiver untouched.
     */
    private Lst<E> self(){
        return Lst.of(m_lst);
    }

    private void init(){
        m_self = this;
        m_lst = new ArrayList<E>();
    }

    public static <E> Lst<E> of(Iterable<E> sources){
        return new Lst(sources);
    }

    public static <E> Lst<E> of(Collection<E> sources){
        return new Lst(sources);
    }

    public static <E> Lst<E> of(Enumeration<E> sources) {
        return new Lst(sources);
    }

    public static <E> Lst<E> of(Iterator<E> sources) {
        return new Lst(sources);
    }

    public static <E> Lst<E> of(E... items) {
        return new Lst(items);
    }

    public static<E> Lst<E> ofArray(E[] array){
        return new Lst(array);
    }

    /**
     * Each char becomes a one-character String, e.g. {'h','i'} gives ["h","i"].
     */
    public static Lst<String> ofCharArray(char[] array) {
        Lst<String> lst = of();
        for (char c : array) {
            lst.add(String.valueOf(c));
        }
        return lst;
    }

    /**
     * splitSymbol is a regular expression for String.split, and trailing empty strings are
     * dropped, so "a,b,," gives ["a","b"].
     */
    public static Lst<String> splitOf(String content, String splitSymbol){
        return Lst.ofArray(content.split(splitSymbol));
    }

    public static Lst<String> splitOfComma(String content){
        return Lst.splitOf(content, ",");
    }

    /**
     * Counts from 1 up to and including max, e.g. 3 gives [1,2,3]; a max below 1 gives an empty
     * list.
     */
    public static Lst<Integer> accumulateOf(Integer max){
        ArrayList<Integer> items = new ArrayList<>();
        for(int i = 1; i <= max; i++){
            items.add(i);
        }
        return Lst.of(items);
    }

    /**
     * Inclusive at both ends; a start greater than max gives an empty list.
     */
    public static Lst<Integer> accumulateOf(Integer start, Integer max){
        ArrayList<Integer> items = new ArrayList<>();
        for(int i = start; i <= max; i++){
            items.add(i);
        }
        return Lst.of(items);
    }

    /**
     * Arguments are value first, count second, the reverse order of the generic cloneOf below.
     */
    public static Lst<Integer> cloneOf(Integer item, Integer size){
        ArrayList<Integer> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(item);
        }
        return Lst.of(items);
    }

    /**
     * Adds num references to the same item; a num of zero or below gives an empty list.
     */
    public static <E> Lst<E> cloneOf(int num, E item){
        Lst<E> lst = Lst.of();
        while (num > 0) {
            lst.add(item);
            num--;
        }
        return lst;
    }

    /**
     * Calls toString on every element, so a null element throws NullPointerException.
     */
    public StrLst toStrLst(){
        final StrLst strLst = new StrLst();
        self().forEach(new IConsumer<E>() {
            @Override
            public void runEach(int pos, E element) {
                strLst.add(element.toString());
            }
        });
        return strLst;
    }

    /**
     * An index at or past the end gives Opt.of(null) directly. A negative index makes get throw;
     * the exception is caught and printed, so that case also ends as Opt.of(null).
     */
    public Opt<E> optGet(int index){
        if (index >= size()) {
            return Opt.of(null);
        }

        E e = null;
        try {
            e = get(index);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        return Opt.of(e);
    }

    public E optGetOr(int index, E optItem){
        return optGet(index).getOr(optItem);
    }

    /**
     * Falls back in two steps: the element at dstIndex, else the one at optIndex, else first().
     * Example: [a,b,c].optGetOrIndex(5, 1) returns b. On an empty list every step misses and null
     * comes back.
     */
    public E optGetOrIndex(int dstIndex, int optIndex){
        E opt = optGet(optIndex).getOr(first());
        return optGet(dstIndex).getOr(opt);
    }

    public E optGetOrFirst(int dstIndex){
        return optGetOrIndex(dstIndex, 0);
    }

    /**
     * On an empty list optIndex is -1, which optGet turns into a miss, so the chain ends at
     * first() and returns null.
     */
    public E optGetOrLast(int dstIndex){
        return optGetOrIndex(dstIndex, size()-1);
    }

    /**
     * Unlike optGet, an out-of-range index throws here.
     */
    public E take(int index){
        E finalE = m_lst.get(index);
        m_lst.remove(index);
        return finalE;
    }

    /**
     * Wraps the index by the size, e.g. size 3 and index 7 read position 1. An empty list throws
     * ArithmeticException on the modulo, and a negative index gives a negative remainder that get
     * rejects.
     */
    public E circularGet(int index) {
        return get(index % size());
    }

    public E get(int index){
        return m_lst.get(index);
    }

    public E getOr(int index, E orItem){
        return optGet(index).getOr(orItem);
    }

    /**
     * Passes 0 and the last valid index to IntUtil.rangeRandom; on an empty list the upper bound
     * is -1.
     */
    public E randomGet(){
        return rangerRandomGet(0, m_lst.size() - 1);
    }

    /**
     * Returns null on an empty list; otherwise the picked element is read first and then removed
     * from this list.
     */
    public E randomTake(){
        if (m_lst.size() > 0) {
            int index = IntUtil.rangeRandom(0, m_lst.size() - 1);
            E finalE = optGet(index).getNullable();
            remove(index);

            return finalE;
        }
        else {
            return null;
        }
    }

    public E rangerRandomGet(int minIndex, int maxIndex) {
        return m_lst.get(IntUtil.rangeRandom(minIndex, maxIndex));
    }

    /**
     * Passes size() as maxIndex, which sub treats as an exclusive end.
     */
    public Lst<E> randomGets(int num){
        return rangeRandomGets(0, m_lst.size(), num);
    }

    /**
     * Each pick cuts a new range, so the same element can come back more than once. The range is
     * cut from a copy, so this list keeps all its elements.
     */
    public Lst<E> rangeRandomGets(int minIndex, int maxIndex, int num) {
        ArrayList<E> items = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            items.add(self().sub(minIndex, maxIndex).randomGet());
        }
        return Lst.of(items);
    }

    /**
     * Returns null on an empty list instead of throwing. It also returns null when the stored
     * element is itself null, so the two cases look alike.
     */
    public E first(){
        return isEmpty()? null: m_lst.get(0);
    }

    public E last(){
        return isEmpty()? null: m_lst.get(m_lst.size() - 1);
    }

    /**
     * Replaces this list's contents with the picked elements in the given order, repeats included:
     * [a,b,c].gets(2,0,2) leaves [c,a,c]. A bad index throws before m_lst is swapped, so the list
     * stays as it was.
     */
    public Lst<E> gets(int... indexes){
        ArrayList<E> items = new ArrayList<>();
        for (int index: indexes) {
            items.add(m_lst.get(index));
        }
        m_lst = items;
        return m_self;
    }

    public Lst<E> gets(Integer... indexes){
        ArrayList<E> items = new ArrayList<>();
        for (int index: indexes) {
            items.add(m_lst.get(index));
        }
        m_lst = items;
        return m_self;
    }

    public Lst<E> gets(Lst<Integer> indexes){
        ArrayList<E> items = new ArrayList<>();
        for (int index: indexes.toList()) {
            items.add(m_lst.get(index));
        }
        m_lst = items;
        return m_self;
    }

    /**
     * null and the string "null" are treated as absent and give -1 without scanning. Otherwise the
     * first position whose element equals item, or is the same reference, is returned:
     * [x,y,x].find(x) is 0.
     */
    public int find(final E item){
        if (item == null || (item instanceof String && item.equals("null"))) {
            return -1;
        }

        for(int i = 0; i < m_lst.size(); i++){
            if(item.equals(m_lst.get(i))|| item == m_lst.get(i)){
                return i;
            }
        }

        return -1;
    }

    /**
     * Wraps the raw result, -1 included; optIndexOf is the variant that maps -1 to a fallback.
     */
    public Opt<Integer> optFind(E item){
        return Opt.of(find(item));
    }

    public ArrayList<Integer> finds(E... items){
        return finds(Lst.of(items).toList());
    }

    /**
     * Mutates this list by appending n references to item; an n of zero or below adds nothing.
     */
    public Lst<E> cloneAdd(E item, int n){
        for (int i = 0; i < n; i++) {
            m_lst.add(item);
        }
        return m_self;
    }

    /**
     * Copies positions 1, 3, 5, ... into a new list, e.g. [a,b,c,d] gives [b,d]; evenGets below
     * takes 0, 2, 4, ... Neither changes the receiver.
     */
    public Lst<E> oddGets(){
        Lst<E> lst = Lst.of();
        for (int i = 0; i < m_lst.size(); i++) {
            if (i % 2 == 1) {
                lst.add(m_lst.get(i));
            }
        }
        return lst;
    }

    public Lst<E> evenGets(){
        Lst<E> lst = Lst.of();
        for (int i = 0; i < m_lst.size(); i++) {
            if (i % 2 == 0) {
                lst.add(m_lst.get(i));
            }
        }
        return lst;
    }

    /**
     * For each query item in turn, every matching position is appended, so results are grouped by
     * query: [a,b,a].finds([a,b]) gives [0,2,1]. A null query item throws on equals.
     */
    public ArrayList<Integer> finds(ArrayList<E> items){
        ArrayList<Integer> posItems = new ArrayList<>();
        for(int j = 0; j < items.size(); j++){
            for(int i = 0; i < m_lst.size(); i++){
                if(items.get(j).equals(m_lst.get(i))|| items.get(j) == m_lst.get(i)){
                    posItems.add(i);
                }
            }
        }
        return posItems;
    }

    public Lst<E> addIf(boolean express, E item){
        if (express) {
            m_lst.add(item);
        }
        return m_self;
    }

    public Lst<E> add(E item){
        m_lst.add(item);
        return m_self;
    }

    public Lst<E> add(int insertPos, E item) {
        m_lst.add(insertPos, item);
        return m_self;
    }

    public Lst<E> addFirst(E item){
        m_lst.add(0, item);
        return m_self;
    }

    /**
     * Inserting the reversed items one by one at index 0 puts them back in their original order
     * ahead of the existing ones. Adding [x,y] to [a] inserts y, then x, giving [x,y,a].
     */
    public Lst<E> addAllToFirst(Lst<E> items){
        for (E item : items.reverse().toList()) {
            m_lst.add(0, item);
        }
        return m_self;
    }

    public Lst<E> addAllToFirst(E... items){
        addAllToFirst(of(items));
        return m_self;
    }

    public Lst<E> addAll(Lst<E> items) {
        m_lst.addAll(items.toList());
        return m_self;
    }

    public Lst<E> addAll(E... items){
        addAll(Lst.of(items).toList());
        return m_self;
    }

    public Lst<E> addAllIf(boolean express, E... items){
        if(express){
            addAll(items);
        }
        return m_self;
    }

    public Lst<E> addAll(Collection<E> colls) {
        m_lst.addAll(colls);
        return m_self;
    }

    public Lst<E> addAllIf(boolean express, Collection<E> colls) {
        if (express) {
            addAll(colls);
        }
        return m_self;
    }

    /**
     * An empty list returns a fresh copy from self() rather than the receiver, so a chain
     * continued from here acts on that copy.
     */
    public Lst<E> removeFirst(){
        return size()==0? self(): remove(0);
    }

    /**
     * Calls made after the list is already empty have no effect.
     */
    public Lst<E> removeFirst(int num){
        while (num > 0) {
            removeFirst();
            num--;
        }
        return m_self;
    }

    public Lst<E> removeLast() {
        return size()==0? self(): remove(m_lst.size() - 1);
    }

    public Lst<E> removeLast(int num){
        while (num > 0) {
            removeLast();
            num--;
        }
        return m_self;
    }

    /**
     * A position at or past the end is ignored; a negative position still throws from
     * ArrayList.remove.
     */
    public Lst<E> remove(int pos){
        if (pos >= size()) {
            return m_self;
        }

        m_lst.remove(pos);
        return m_self;
    }

    /**
     * Gated by find, so null and the string "null" are never removed. Otherwise
     * ArrayList.remove(Object) drops only the first equal element.
     */
    public Lst<E> remove(E item){
        if(find(item) == -1){
            return m_self;
        }

        m_lst.remove(item);
        return m_self;
    }

    /**
     * Removals run in the given order and each one shifts later elements, so every index refers to
     * the list left by the earlier removals. [a,b,c,d] with [1,2] removes b, then d, leaving
     * [a,c].
     */
    public Lst<E> removes(Lst<Integer> indexes){
        for(Integer i : indexes.toList()){
            remove(i.intValue());
        }
        return m_self;
    }

    public Lst<E> removeBy(E... items) {
        removeBy(Lst.of(items).toList());
        return m_self;
    }

    /**
     * Drops every element equal to each item. The inner scan runs from the end, so a removal only
     * shifts positions already checked. A null item throws on equals.
     */
    public Lst<E> removeBy(ArrayList<E> items) {
        for(int i = 0; i < items.size(); i++) {
            for(int j = (m_lst.size() - 1); j >= 0; j--) {
                if(items.get(i).equals(m_lst.get(j))) {
                    m_lst.remove(j);
                }
            }
        }
        return m_self;
    }

    /**
     * A match calls remove(E), which drops the first element equal to the source item, not
     * necessarily the one at i. The i < size() check stops the inner loop once removals shrink the
     * list to i or below.
     */
    public Lst<E> removeEquality(Lst<E> srcLst){
        for(int i = 0; i < size(); i++){
            for(int j = 0; j < srcLst.size() && i < size(); j++){
                if(get(i).equals(srcLst.get(j))){
                    remove(srcLst.get(j));
                }
            }
        }
        return m_self;
    }

    /**
     * Walks backwards so that removing at i never skips an unvisited element; a true result from
     * the predicate drops that element.
     */
    public Lst<E> removeIf(IPredicate<E> ipredicate){
        m_ipredicate = ipredicate;
        for (int i = m_lst.size() - 1; i >= 0; i--) {
            if (m_ipredicate.remove(m_lst.get(i))) {
                m_lst.remove(i);
            }
        }
        return m_self;
    }

    /**
     * Removes every element before the first one equal to item, and item stays:
     * [a,b,c].removeTo(c) leaves [c]. An item that find cannot locate gives -1, and nothing is
     * removed.
     */
    public Lst<E> removeTo(E item){
        return removeTo(self().find(item));
    }

    /**
     * The reversed copy only supplies the loop length; remove(index) inside the callback acts on
     * this list. Going from the highest index down, it removes each index below pos, which deletes
     * the first pos elements: [a,b,c,d].removeTo(2) removes index 1 then index 0, leaving [c,d]. A
     * pos at or above size empties the list.
     */
    public Lst<E> removeTo(final int pos){
        self().reverse().backForEach(new IConsumer<E>() {
            @Override
            public void runEach(int index, E item) {
                if(pos >= (index + 1)){
                    remove(index);
                }
            }
        }).reverse();
        return m_self;
    }

    /**
     * Works on a copy and keeps positions minIndex up to, but not including, maxIndex. For
     * [a,b,c,d,e] with 1 and 3, backRemoveTo(2) leaves [a,b,c], then removeTo(1) leaves [b,c].
     */
    public Lst<E> rangeRemoveTo(int minIndex, int maxIndex){
        return self().backRemoveTo(size() - maxIndex).removeTo(minIndex);
    }

    /**
     * The number removed from the end is the item's position counted from the front:
     * [a,b,c,d].backRemoveTo(b) finds 1 and returns [a,b,c].
     */
    public Lst<E> backRemoveTo(E item){
        return backRemoveTo(self().find(item));
    }

    /**
     * Reverses a copy, drops its first pos elements and reverses it back, so the result lacks the
     * last pos elements and the receiver is unchanged.
     */
    public Lst<E> backRemoveTo(int pos){
        return self().reverse().removeTo(pos).reverse();
    }

    /**
     * Visits every element in order and only then clears this list; if the callback throws, the
     * clear is skipped.
     */
    public Lst<E> takeEach(IConsumer<E> ic) {
        m_iconsumer = ic;
        for (int i = 0; i < m_lst.size(); i++) {
            m_iconsumer.runEach(i, m_lst.get(i));
        }
        m_lst.clear();
        return m_self;
    }

    public Lst<E> forEach(IConsumer<E> ic) {
        m_iconsumer = ic;
        for (int i = 0; i < m_lst.size(); i++) {
            m_iconsumer.runEach(i, m_lst.get(i));
        }
        return m_self;
    }

    /**
     * Stops right after the first callback that returns true. Unlike forEach, it does not store
     * the callback in a field.
     */
    public Lst<E> breakForEach(IBreakConsumer<E> bic) {
        for (int i = 0; i < m_lst.size(); i++) {
            if (bic.runEach(i, m_lst.get(i))) {
                break;
            }
        }
        return m_self;
    }

    public Lst<E> backForEach(IConsumer<E> ic) {
        m_iconsumer = ic;
        for (int i = m_lst.size() - 1; i >= 0; i--) {
            m_iconsumer.runEach(i, m_lst.get(i));
        }
        return m_self;
    }

    /**
     * Replaces each element in place with the callback's result and returns the same Lst.
     */
    public Lst<E> map(IMap<E> map){
        m_imap = map;
        for (int i = 0; i < m_lst.size(); i++) {
            m_lst.set(i, m_imap.mapEach(i, m_lst.get(i)));
        }
        return m_self;
    }

    /**
     * Builds a new list of converted elements and leaves this list unchanged.
     */
    public <Out> Lst<Out> convert(IConvert<E, Out> ic){
        m_iconvert = ic;
        ArrayList<Out> list = new ArrayList<>();

        for (int i = 0; i < m_lst.size(); i++) {
            list.add((Out)m_iconvert.convert(m_lst.get(i)));
        }

        return Lst.of(list);
    }

    /**
     * symbol is a regular expression for String.split, applied to each element's toString.
     */
    public ArrayList<String[]> splitAllOf(final String symbol){
        final ArrayList<String[]> items = new ArrayList<>();

        Lst.of(m_lst).forEach(new IConsumer<E>() {
            @Override
            public void runEach(int pos, E element) {
                items.add(element.toString().split(symbol));
            }
        });

        return items;
    }

    public Lst<E> sub(int start){
        return sub(start, m_lst.size());
    }

    /**
     * The range is start inclusive and end exclusive, copied out of subList into a new backing
     * list. If the range is out of bounds, the exception is printed and the elements copied
     * beforehand are put back, so the list keeps its contents.
     */
    public Lst<E> sub(int start, int end){
        Lst<E> finalLst = self();
        try {
            m_lst = Lst.of(m_lst.subList(start, end)).toList();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            m_lst = finalLst.toList();
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
            m_lst = finalLst.toList();
        }
        return m_self;
    }

    /**
     * Counts positions from the end. [a,b,c,d,e].lastSub(0,2) reverses to [e,d,c,b,a], keeps
     * [e,d], then reverses again, leaving [d,e] in this list.
     */
    public Lst<E> lastSub(int start, int end){
        m_lst = self().reverse().sub(start, end).reverse().toList();
        return m_self;
    }

    public Lst<E> reverse(){
        Collections.reverse(m_lst);
        return m_self;
    }

    /**
     * dstPos refers to the list after the element has been taken out; a pos beyond the last index
     * is ignored.
     */
    public Lst<E> move(int pos, int dstPos){
        if(m_lst.size() == 0 || (m_lst.size() - 1) < pos){
            return m_self;
        }
        E e = m_lst.get(pos);
        remove(pos).add(dstPos, e);
        return m_self;
    }

    public Lst<E> moveToFirst(int pos){
        move(pos, 0);
        return m_self;
    }

    /**
     * The target index is computed before the removal, so it equals the shortened size and add
     * appends: [a,b,c].moveToLast(0) gives [b,c,a].
     */
    public Lst<E> moveToLast(int pos){
        move(pos, m_lst.size()-1);
        return m_self;
    }

    public Lst<E> swap(int pos, int dstPos){
        E srcItem = m_lst.get(pos);
        E dstItem = m_lst.get(dstPos);
        removeAt(pos, dstPos).add(pos, dstItem).add(dstPos, srcItem);
        return m_self;
    }

    public Lst<E> removeAt(int... posArray){
        return m_self;
    }

    /**
     * Sums consecutive groups of maxPer values, and the last index flushes a short final group:
     * [1,2,3,4,5] with 2 gives [3.0,7.0,5.0]. count is already 1 after its first increment, so a
     * maxPer of zero or below only flushes at the end and yields one total.
     */
    public Lst<Double> mergeDoublePer(int maxPer){
        Lst<Double> lst = of();
        Lst<Double> doubleLst = self().parseAllToDouble();

        double count = 0;
        double num = 0;

        for (int i = 0; i < self().size(); i++) {
            count++;
            num += doubleLst.get(i);

            if(count == maxPer || i == (doubleLst.size() - 1)){
                lst.add(num);

                count = 0;
                num = 0;
            }
        }

        return lst;
    }

    /**
     * Each group sum is truncated by intValue, so 3.7 becomes 3.
     */
    public Lst<Integer> mergeIntPer(int maxPer){
        final Lst<Integer> finalLst = of();

        mergeDoublePer(maxPer).forEach(new IConsumer<Double>() {
            @Override
            public void runEach(int pos, Double element) {
                finalLst.add(element.intValue());
            }
        });

        return finalLst;
    }

    /**
     * Builds num chunks of size()/num elements each, in order, then adds one more chunk holding
     * the last mod elements when there is a remainder. Seven elements with num 3 give [0,1],
     * [2,3], [4,5] and [6]. A num of 0 throws ArithmeticException; a num above size gives num
     * empty chunks followed by the whole list.
     */
    public Lst<Lst<E>> partition(int num){
        int def = m_lst.size() / num;
        int mod = m_lst.size() % num;

        Lst<Lst<E>> finalLst = of();

        for (int i = 0; i < num; i++) {
            ArrayList<E> tmp = new ArrayList<>();
            for (int j = i * def; j < (i + 1) * def; j++) {
                tmp.add(m_lst.get(j));
            }
            finalLst.add(Lst.of(tmp));
        }

        return finalLst.addIf(mod != 0, self().lastSub(0, mod));
    }

    /**
     * remove skips a position at or past the end, so a pos equal to size() appends item instead of
     * replacing.
     */
    public Lst<E> replace(int pos, E item){
        remove(pos).add(pos, item);
        return m_self;
    }

    public Lst<E> replaceIf(boolean express, int pos, E item){
        if (express) {
            replace(pos, item);
        }
        return m_self;
    }

    /**
     * Replaces only the first match found by find, so null and "null" never match.
     */
    public Lst<E> replace(E regexItem, E replaceItem){
        int pos = find(regexItem);
        replaceIf(pos != -1, pos, replaceItem);
        return m_self;
    }

    /**
     * Shuffles this list in place but returns a copy, so further chaining does not reach the
     * receiver.
     */
    public Lst<E> shuffle(){
        Collections.shuffle(m_lst);
        return self();
    }

    /**
     * Every SortMethod value ends in the insertion sort.
     */
    public Lst<E> sort(SortMethod method, Lst<Integer> intLst){
        switch (method) {
            case SELECT:
                break;
            case INSERT:
                return sortInsertionMethod(intLst);
            case BUBBLE:
                break;
            case QUICK:
                break;
            case MERGE:
                break;
        }
        return sortInsertionMethod(intLst);
    }

    /**
     * intLst.get(j) is the sort key for the element at position j. The keys are first
     * insertion-sorted into tmpIntLst, with equal keys placed after earlier ones. Each sorted key
     * is then mapped back to the first position holding that key. Keys [3,1,2] over [a,b,c] give
     * [b,c,a], and the receiver is unchanged.
     */
    protected Lst<E> sortInsertionMethod(Lst<Integer> intLst){
        Lst<E> rltLst = of();
        Lst<Integer> tmpIntLst = of();

        for (int i = 0; i < intLst.size(); i++) {
            int intValue = intLst.get(i);
            if (i != 0) {
                for (int j = 0; j < tmpIntLst.size(); j++) {
                    if (intValue < tmpIntLst.get(j)) {
                        tmpIntLst.add(j, intValue);
                        break;
                    }

                    // Reaching the last slot without finding a larger key means this value is the
                    // largest so far.
                    if (j == tmpIntLst.size() - 1) {
                        tmpIntLst.add(intValue);
                        break;
                    }
                }
            }
            else {
                tmpIntLst.add(intValue);
            }
        }

        for (int i = 0; i < tmpIntLst.size(); i++) {
            int rltIntValue = tmpIntLst.get(i);
            for (int j = 0; j < intLst.size(); j++) {
                if (rltIntValue == intLst.get(j)) {
                    rltLst.add(m_lst.get(j));
                    break;
                }
            }
        }

        return rltLst;
    }

    public int size(){
        return m_lst.size();
    }

    public boolean isEmpty(){
        return m_lst.size() == 0;
    }

    public boolean isNotEmpty(){
        return !isEmpty();
    }

    /**
     * Shrinks a copy of the list down to the given size when it is larger.
     * @param size - the wanted size
     * @return the resized copy
     */
    public Lst<E> reSize(int size){
        if(m_lst.size() > size){
            // backRemoveTo removes size()-size elements from the end of a copy:
            // [a,b,c,d].reSize(2) gives [a,b].
            return self().backRemoveTo(m_lst.size() - size);
        }
        return self();
    }

    /**
     * Longer lists are cut from the end through reSize; shorter ones are padded at the end on a
     * copy: [a].reSize(3, x) gives [a,x,x].
     */
    public Lst<E> reSize(int size, E joinItem){
        if(m_lst.size() > size){
            return reSize(size);
        }
        return self().addAll(cloneOf(size - size(), joinItem));
    }

    /**
     * Works on a reversed copy, so the receiver keeps its order.
     */
    public Lst<E> backReSize(int size){
        return self().reverse().reSize(size).reverse();
    }

    public Lst<E> clear(){
        m_lst.clear();
        return m_self;
    }

    public Lst<E> clearIf(boolean express){
        if (express) {
            clear();
        }
        return m_self;
    }

    /**
     * The HashSet drops duplicates by equals and hashCode, but its iteration order sets the new
     * order, so the original order is not kept.
     */
    public Lst<E> distinct(){
        HashSet<E> set = new HashSet<>();

        for (E e : m_lst) {
            set.add(e);
        }

        m_lst = Lst.of(set).toList();
        return m_self;
    }

    public boolean contains(E contain){
        return m_lst.contains(contain);
    }

    public boolean containsNot(E contain){
        return !contains(contain);
    }

    /**
     * With no items this returns true; containsAnyOf below returns false in that case.
     */
    public boolean containsAll(E... items){
        for (E item : items) {
            if (!m_lst.contains(item)) {
                return false;
            }
        }
        return true;
    }

    public boolean containsAnyOf(E... items){
        for (E item : items) {
            if (m_lst.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts matches through indexesOf, so every stored element must be non-null for its equals
     * call.
     */
    public int containsSize(E contain) {
        return indexesOf(contain).size();
    }

    public int indexOf(E contain){
        return m_lst.indexOf(contain);
    }

    /**
     * Opt.not(-1) turns the -1 miss into the fallback opt.
     */
    public int optIndexOf(E contain, int opt) {
        return Opt.of(indexOf(contain)).not(-1).getOr(opt);
    }

    public int optIndexOfOrFirst(E contain){
        return optIndexOf(contain, 0);
    }

    /**
     * On an empty list the fallback itself is -1.
     */
    public int optIndexOfOrLast(E contain){
        return optIndexOf(contain, size()-1);
    }

    /**
     * equals is called on each stored element, so a null in the list throws NullPointerException.
     */
    public Lst<Integer> indexesOf(E contain){
        Lst<Integer> indexes = of();

        for (int i = 0; i < m_lst.size(); i++) {
            E item = m_lst.get(i);
            if(item.equals(contain) || item == contain){
                indexes.add(i);
            }
        }

        return indexes;
    }

    public int lastIndexof(E contain){
        return m_lst.lastIndexOf(contain);
    }

    public Lst<String> trims(){
        final ArrayList<String> as = new ArrayList<>();
        self().forEach(new IConsumer<E>() {
            @Override
            public void runEach(int pos, E element) {
                as.add(element.toString().trim());
            }
        });
        return Lst.of(as);
    }

    @Override
    public String toString(){
        return toString("");
    }

    public String toString(String separator){
        return StrUtil.builder(separator, m_lst);
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it show up in this Lst.
     */
    public ArrayList<E> toList() {
        return m_lst;
    }

    /**
     * The deque holds its own copy of the references.
     */
    public LinkedBlockingDeque<E> toQueue() {
        LinkedBlockingDeque<E> deque = new LinkedBlockingDeque<>();
        deque.addAll(m_lst);
        return deque;
    }

    /**
     * The array's component type is the first element's runtime class, so a later element of
     * another class makes the store throw ArrayStoreException.
     */
    public E[] toArray(){
        if(size() > 0) {
            E[] array = (E[]) Array.newInstance(first().getClass(), m_lst.size());
            for (int i = 0; i < size(); i++) {
                array[i] = m_lst.get(i);
            }
            return array;
        }
        return (E[]) m_lst.toArray();
    }

    /**
     * Each element's toString is parsed as an int through Opt before being added.
     */
    public int total(){
        int total = 0;
        for(Integer i: parseAllToInt().toList()){
            total += i;
        }
        return total;
    }

    public double doubleTotal() {
        double total = 0;
        for (Double doubleData : parseAllToDouble().toList()) {
            total += doubleData;
        }
        return total;
    }

    /**
     * Uses integer division, so a total of 10 over 4 elements gives 2; an empty list gives 0
     * instead of dividing by zero.
     */
    public int average(){
        return size() <= 0 ? 0 : total() / size();
    }

    /**
     * Unlike toList, this is a new ArrayList, so changes to it do not reach this Lst.
     */
    public Collection<E> toColls(){
        return new ArrayList<>(m_lst);
    }

    public Lst<Opt<E>> toOpts(){
        ArrayList<Opt<E>> items = new ArrayList<>();

        for (E e : m_lst) {
            items.add(Opt.of(e));
        }

        return Lst.of(items);
    }

    /**
     * Parses each element as a double and truncates toward zero, so "2.9" becomes 2.
     */
    public Lst<Integer> convertDoubleToInt(){
        final Lst<Integer> rlt = Lst.of();
        self().forEach(new IConsumer<E>() {
            @Override
            public void runEach(int pos, E element) {
                int i = new Double(Opt.of(element.toString()).parseToDouble().get()).intValue();
                rlt.add(i);
            }
        });
        return rlt;
    }

    public Lst<Integer> parseAllToInt(){
        final Lst<Integer> lst = Lst.of();
        self().forEach(new IConsumer<E>() {
            @Override
            public void runEach(int pos, E element) {
                lst.add(Opt.of(element.toString()).parseToInt().get());
            }
        });
        return lst;
    }

    public Lst<Double> parseAllToDouble(){
        final Lst<Double> lst = Lst.of();
        self().forEach(new IConsumer<E>() {
            @Override
            public void runEach(int pos, E element) {
                lst.add(Opt.of(element.toString()).parseToDouble().get());
            }
        });
        return lst;
    }

    public Lst<Long> parseAllToLong(){
        final Lst<Long> lst = Lst.of();
        self().forEach(new IConsumer<E>() {
            @Override
            public void runEach(int pos, E element) {
                lst.add(Opt.of(element.toString()).parseToLong().get());
            }
        });
        return lst;
    }

    public Lst<Float> parseAllToFloat(){
        final Lst<Float> lst = Lst.of();
        self().forEach(new IConsumer<E>() {
            @Override
            public void runEach(int pos, E element) {
                lst.add(Opt.of(element.toString()).parseToFloat().get());
            }
        });
        return lst;
    }

    /**
     * When nothing is thrown, it returns a copy rather than the receiver.
     */
    public Lst<E> throwExceptionIf(boolean orThrow, String errorMsg){
        if (orThrow) {
            throw new RuntimeException(errorMsg);
        }
        return self();
    }

    public void println_d(){
        println_d("");
    }

    /**
     * Logs each element after the prefix as its index, a dot and the element's bracketed toString.
     */
    public void println_d(String pre){
        for (int i = 0; i < m_lst.size(); i++) {
            Log.d(Lst.class.getSimpleName(), pre.concat(i + "." + StrUtil.bracketsOf(m_lst.get(i).toString())));
        }
    }

    /**
     * Logs only the prefix and the index for each position, not the elements.
     */
    public void println_pure_d(String pre){
        for(int i = 0; i < m_lst.size(); i++){
            Log.d(Lst.class.getSimpleName(), pre + i);
        }
    }

    public Lst<E> println(){
        JavaTools.println(m_lst.toString());
        return m_self;
    }

    /**
     * Inserting at size()-1 puts X before the last element, so the list becomes [a,b,X,c].
     */
    public static void main(String[] args) {
        Lst<String> lst = Lst.of("a", "b", "c");

        lst.add(lst.size() - 1, "X");

        lst.println();
    }

    public enum SortMethod{
        INSERT, BUBBLE, SELECT, QUICK, MERGE
    }

    public interface IMap<E>{
        E mapEach(int pos, E element);
    }

    /**
     * Returning true drops the element in removeIf.
     */
    public interface IPredicate<E>{
        boolean remove(E element);
    }

    public interface IConvert<E, Out>{
        Out convert(E element);
    }

    public interface IConsumer<E>{
        void runEach(int pos, E element);
    }

    /**
     * Returning true ends breakForEach's loop.
     */
    public interface IBreakConsumer<E>{
        boolean runEach(int pos, E element);
    }
}
