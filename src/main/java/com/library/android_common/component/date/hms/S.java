/*
 * Holds one second-of-minute value, built from an int, long or numeric string, with ready-made
 * constants and an enum of presets. The constructor is the only check: values above 60 throw, and
 * 60 becomes 0. The value is shown as two-digit text and turned into milliseconds. That
 * millisecond total drives a countdown through a new TimeCounter.
 */
package com.library.android_common.component.date.hms;

import com.library.android_common.component.TimeCounter;
import com.library.android_common.component.common.Opt;
import com.library.android_common.util.DateUtil;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.JavaTools;
import com.library.android_common.util.LogUtil;

/**
 * Second of a minute, 0 ~ 59 (an input of 60 wraps to 0).
 */
public class S {

    /**
     * Each constant goes through of(int) and the constructor when the class initialises, so
     * SEC_MAX holds 59.
     */
    public static final S SEC_0 = S.of(0);
    public static final S SEC_1 = S.of(1);
    public static final S SEC_2 = S.of(2);
    public static final S SEC_3 = S.of(3);
    public static final S SEC_4 = S.of(4);
    public static final S SEC_5 = S.of(5);
    public static final S SEC_6 = S.of(6);
    public static final S SEC_7 = S.of(7);
    public static final S SEC_8 = S.of(8);
    public static final S SEC_9 = S.of(9);
    public static final S SEC_10 = S.of(10);
    public static final S SEC_11 = S.of(11);
    public static final S SEC_12 = S.of(12);
    public static final S SEC_13 = S.of(13);
    public static final S SEC_14 = S.of(14);
    public static final S SEC_15 = S.of(15);
    public static final S SEC_20 = S.of(20);
    public static final S SEC_30 = S.of(30);
    public static final S SEC_40 = S.of(40);
    public static final S SEC_50 = S.of(50);
    public static final S SEC_MAX = S.of(59);

    /**
     * One past the largest stored second; only the constructor reads it.
     */
    private final int MAX = 60;
    private int seconds = 0;

    public S(int s){
        if(s > MAX)    throw new ErrorSecondException(" Error Second input, please check second value input.");
        // Maps exactly 60 to 0 and keeps anything lower, e.g. 60 becomes 0 and 45 stays 45.
        seconds = (s==MAX) ? 0 : s;
    }

    /** A span of whole seconds, which may run past a minute: 60 stays 60. */
    static S span(long s){ S re = zero(); re.seconds = (int) s; return re; }
    /**
     * The narrowing cast keeps only the low 32 bits of the long before the range check runs.
     */
    public static S of(long s){return S.of((int) s);}
    public static S of(int s){ return new S(s);    }
    public static S of(String s){return new S( Opt.of(s).parseToInt().get());}
    public String strSec(){
        String sec = String.valueOf(this.seconds);
        // Pads single digits, so 5 gives "05" while 12 gives "12".
        return seconds<=9 ? "0"+sec : sec;
    }
    @Override public String toString(){  return this.strSec();  }
    public int sec(){ return this.seconds;        }
    public long milliSec(){return this.sec() * (1000); }
    /**
     * Takes the third dash-separated field of DateUtil.currentTime() as the current second, so
     * that string needs at least three such fields.
     */
    public static String nowStr(){ return DateUtil.currentTime().split("-")[2]; }
    public static int now(){return  Opt.of(nowStr()).parseToInt().get(); }
    public static S nowSec(){  return S.of(S.now()); }
    public static S zero(){return S.of(0);}
    public HMS toHMS(){return HMS.of(H.zero(), Min.zero(), S.of(this.seconds));}

    public static S random(){return of(IntUtil.rangeRandom(0, 59));}

    public void setOnCountDownListener(TimeCounter.OnCountingListener $listener){
        this.setOnCountDownListener(1000L, $listener);
    }

    /**
     * Each call starts a separate TimeCounter whose total run is this value in milliseconds, e.g.
     * 3000 for SEC_3, ticking once per interval.
     */
    public void setOnCountDownListener(long $intervalMillis, TimeCounter.OnCountingListener $listener){
        new TimeCounter().setOnCountingListener($intervalMillis, this.milliSec(), $listener);
    }

    /**
     * Demo: counts SEC_3 down in one-second ticks, printing the remaining milliseconds and then a
     * finish line.
     */
    public static void main(String... args) {
        SEC_3.setOnCountDownListener(new TimeCounter.OnCountingListener() {
            @Override
            public void onTick(long $milliSecondRemain) {
                JavaTools.println(" time stamp = " + $milliSecondRemain);
            }

            @Override
            public void onFinish() {
                JavaTools.println(" Count Down Finish !!");
            }
        });
    }

    public void println(){ System.out.print(this.toString());  }
    /**
     * filterTag is put in front of the padded value; it must not be null because concat is called
     * on it.
     */
    public void println_d(String filterTag){ LogUtil.d(getClass(), filterTag.concat(this.toString())); }
    public void println_d(){ this.println_d("");  }


    /**
     * The first fifteen presets reuse the static constants and the last five build new instances.
     * SEC_MAX passes 60, which the constructor turns into 0, while S.SEC_MAX holds 59.
     */
    public enum Ptv{
        SEC_1(S.SEC_1), SEC_2(S.SEC_2), SEC_3(S.SEC_3), SEC_4(S.SEC_4), SEC_5(S.SEC_5),
        SEC_6(S.SEC_6), SEC_7(S.SEC_7), SEC_8(S.SEC_8), SEC_9(S.SEC_9), SEC_10(S.SEC_10),
        SEC_11(S.SEC_11), SEC_12(S.SEC_12), SEC_13(S.SEC_13), SEC_14(S.SEC_14), SEC_15(S.SEC_15),
        SEC_20(S.of(20)), SEC_30(S.of(30)), SEC_40(S.of(40)), SEC_50(S.of(50)), SEC_MAX(S.of(60));

        private S second;
        Ptv(S $s){ this.second = $s; }
        public S sec(){    return this.second; }
    }


    /**
     * A non-static inner class, so each instance belongs to an S; the constructor creates it
     * against the object under construction.
     */
    public class ErrorSecondException extends RuntimeException {
        public ErrorSecondException(String $msg){ super( $msg ); }
    }


}
