/*
 * Holds an hour, a minute and a second part. Arithmetic turns both operands into total seconds and
 * splits the result back through the seconds constructor, so carries happen there. The string
 * factories accept the "17:46'12''" form that toString writes, or colon-separated text. countDown
 * starts a TimeCounter kept in m_tc, which cancelTimeCounter stops and clears.
 */
package com.library.android_common.component.date.hms;

import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.ymd.D;
import com.library.android_common.util.LogUtil;
import com.library.android_common.util.StrUtil;

public class HMS {

    private H m_hour;
    private Min m_min;
    private S m_sec;

    /**
     * Each countDown call replaces this reference, so cancelTimeCounter reaches only the counter
     * from the latest call.
     */
    private TimeCounter m_tc = null;

    public HMS(int second) {
        // For example, 3725 gives H 1, Min 2 and S.of(5). Hours do not wrap at 24, so 90000 gives
        // H 25.
        this(H.of(second / 3600),Min.of((second % 3600) / 60),S.of(second % 60));
    }

    public HMS(H h, Min m, S s) {
        m_hour = h;
        m_min = m;
        m_sec = s;
    }

    public HMS(int h,int min, int s) {
        this(H.of(h),Min.of(min),S.of(s));
    }

    public HMS(long millySecond) {
        // Integer division truncates, so 1999 ms becomes 1 second.
        this((int) (millySecond / 1000));
    }

    public static HMS of(int h,int min, int s) {
        return new HMS(h,min,s);
    }

    public static HMS of(H h, Min m, S s) {
        return new HMS(h,m,s);
    }

    public static HMS of(String hs,String ms, String ss) {
        return new HMS(H.of(hs),Min.of(ms),S.of(ss));
    }

    public static HMS of(int second){
        return new HMS(second);
    }

    public static HMS of(long millySecond) {
        return new HMS(millySecond);
    }

    /**
     * 解析日期字符串，如将下面格式字符串：17:46'12''转HMS
     * @return 返回HMS
     */
    public static HMS of(String hms){
        // For "17:46'12''", the hour is the text before the first colon, "17". The minute is the
        // text between the first colon and the first apostrophe, "46". The second is the piece
        // after the first apostrophe, "12", because trailing empty pieces from split are dropped.
        String[] ss0 = hms.split(":");
        String h = ss0[0];
        String min = hms.substring(hms.indexOf(":")+1,hms.indexOf("'"));
        String s = hms.split("'")[1].replace("''","");
        return of(h,min,s);
    }

    public static HMS ofColon(String str){
        String[] ss = str.split(":");
        // Text with fewer than three colon-separated parts falls back to the current time, so
        // "10:20" yields now rather than an error.
        return ss.length < 3 ? nowHMS() : of(ss[0], ss[1], ss[2]);
    }


    public H hour() {
        return m_hour;
    }


    public Min min() {
        return m_min;
    }

    public S sec() {
        return m_sec;
    }

    public MS ms(){
        return new MS(min(),sec());
    }

    public HM hm(){
        return new HM(hour(),min());
    }

    public D day(){
        return (hour().day());
    }

    public int totalSecs() {
        // Adds hours times 3600, minutes times 60 and the seconds value.
        return Lst.of(hour().toSec(),min().toSec(),sec().sec()).total();
    }

    public HMS minusOneSec(){
        return minus(S.SEC_1.toHMS());
    }

    public HMS minusOneMin(){
        return minus(Min.oneMin().toHMS());
    }

    public HMS minusOneHour(){
        return minus(H.oneHour().toHMS());
    }

    public HMS addUpOneSec(){
        return addUp(S.SEC_1.toHMS());
    }

    public HMS addUpOneMin(){
        return addUp(Min.oneMin().toHMS());
    }

    public HMS addUpOneHour(){
        return addUp(H.oneHour().toHMS());
    }



    /**累加时间
     *
     * @param hms hour minute second
     * @return HMS
     */
    public HMS addUp(HMS hms) {
        // Adding in seconds gives carries: 00:59'30'' plus 45 seconds is 3615 seconds, which
        // becomes 01:00'15''. Hours keep growing past 24.
        return HMS.of(totalSecs()+hms.totalSecs());
    }

    /**
     * 做减法
     * @param hms hour minute second
     * @return HMS
     */
    public HMS minus(HMS hms) {
        // A result below zero is refused with a RuntimeException, and subtracting an equal value
        // gives zero.
        if (totalSecs() < hms.totalSecs()){
            throw new RuntimeException("Can't minus the time which one is less than input.");
        }
        return HMS.of(totalSecs()-hms.totalSecs());
    }

    @Override
    public String toString() {
        return m_hour+":"+m_min+"'"+m_sec+"''";
    }

    public String toTag() {
        return StrUtil.spaceOf(StrUtil.bracketsOf(toString()));
    }

    public String toPureString() {
        // The parts are joined with no separator.
        return ""+m_hour+m_min+m_sec;
    }

    public String toSymString(String symbol) {
        return m_hour+symbol+m_min+symbol+m_sec;
    }

    public static HMS nowHMS() {
        return HMS.of(H.nowHour(),Min.nowMin(),S.nowSec());
    }

    public static HMS hours24() {
        return H.hours24().toHMS();
    }

    public static HMS hours12() {
        return H.hours12().toHMS();
    }

    public static HMS random() {
        return of(H.random(),Min.random(),S.random());
    }

    public void countDown(TimeCounter.OnCountingListener onCounting){
        countDown(1000L,onCounting);
    }

    public void countDown(long interval,TimeCounter.OnCountingListener onCounting){
        m_tc = new TimeCounter();
        // The total duration in milliseconds is 1000 times totalSecs, and the interval defaults to
        // 1000 ms in the one-argument overload.
        m_tc.setOnCountingListener(interval,1000L*totalSecs(),onCounting);
    }

    public void cancelTimeCounter() {
        if (m_tc == null){
            return;
        }
        m_tc.getTimer().cancel();
        // Clearing the field makes a second cancel call a no-op.
        m_tc = null;
    }

    public class HMSCounter extends TimeCounter {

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

    }


}
