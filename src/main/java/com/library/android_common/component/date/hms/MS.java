/*
 * Pairs a Min with a seconds part and converts it to total seconds, colon text or minute'second''
 * text. Building from a second count goes through HMS and keeps only its minute and second parts,
 * so any whole hours are dropped. Equality compares total seconds.
 */
package com.library.android_common.component.date.hms;

import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.JavaTools;
import com.library.android_common.util.LogUtil;

/**
 * 分、秒
 */
public class MS {

    private Min m_min;
    private S m_sec;

    public MS(int min,int sec){
        this(Min.of(min),S.of(sec));
    }
    public MS(Min min, S sec) {
        m_min = min;
        m_sec = sec;
    }

    public static MS of(long min, long sec) {
        return of(((int) min),((int) sec));
    }

    public static MS of(int min, int sec) {
        return new MS(min,sec);
    }

    public static MS of(Min min, S sec) {
        return new MS(min,sec);
    }

    public static MS of(long second) {
        return of(((int) second));
    }

    public static MS of(int second) {
        // HMS splits off whole hours and ms() drops them, so 3725 seconds gives 02 minutes and 5
        // seconds, not 62 minutes.
        return HMS.of(second).ms();
    }

    public static MS of(String min, String sec) {
        return new MS(Min.of(min),S.of(sec));
    }

    public static MS of(Millis m) {
        // Milliseconds are truncated to whole seconds first, so 90500 ms becomes 90 seconds, which
        // is 1 minute 30.
        return of(m.millis()/1000L);
    }

    /**
     * Compares totals, so any two values that give the same toSec() count as equal.
     */
    public boolean isEquals(MS ms) {
        return toSec() == ms.toSec();
    }

    public Min min() {
        return m_min;
    }
    public S sec() {
        return m_sec;
    }

    public int toSec() {
        return min().toSec() + sec().sec();
    }

    public HMS hms(){
        return HMS.of(H.zero(),min(),sec());
    }

    @Override
    public String toString() {
        // Minute and second text are joined with no separator.
        return m_min.toString()+m_sec.toString();
    }

    /**
     * 120'12''
     * @return
     */
    public String formatString() {
        return m_min+"'"+m_sec+"''";
    }

    public String toColonString() {
        return m_min+":"+m_sec;
    }

    public static MS random() {
        return of(Min.random(),S.random());
    }

    public static MS zero() {
        return of(0,0);
    }

    public static MS nowMS() {
        return HMS.nowHMS().ms();
    }

    public void println() {
        System.out.print(toString());
    }

    public void println_d(String tag) {
        LogUtil.d(getClass(),tag.concat(toString()));
    }

    public void println_d() {
        println_d("");
    }

    public static void main(String[] args) {
        // Prints formatString for each number produced by Lst.accumulateOf(300), with 0 added at
        // the front.
        Lst.accumulateOf(Integer.valueOf(300)).addFirst(0)
                .forEach((i,ii)->{
            JavaTools.println(" i = "+i +" , num = "+ii+" , format = "+MS.of(ii.intValue()).formatString());
        });
    }
}
