/*
 * Holds a day number for a month, formats it as two digits and can read it from the current date.
 * The int constructor accepts 1 to 31, and the month-aware one checks against that month's
 * maximum. The hour and string constructors store their result unchecked.
 */
package com.library.android_common.component.date.ymd;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.hms.H;
import com.library.android_common.util.DateUtil;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.LogUtil;

/**
 * Day of a month.
 */
public class D {

    private final int MAX_MONTH_OF_DAYS = 31;
    private int day;
    public D(int day){
        // Rejects 0, negatives and anything above 31, whatever the month.
        if(day > MAX_MONTH_OF_DAYS || day<=0) throw new ErrorDayException("Error Day input, Please check day value is correct.");
        init(day);
    }

    // whole days contained in the given hours
    public D(H $hour){
        // Integer division drops the remainder, e.g. 50 hours gives 2 and 23 hours gives 0.
        this.day = $hour.hour() / 24;
    }

    public D(M.Month dayOfMon, int day){
        // E.g. FEBRUARY has a maximum of 29, so 30 throws with "february" in the message.
        if(day > dayOfMon.max() || day<=0)
            throw new ErrorDayException("Error Day input at "+dayOfMon.eg()+" , Please check day value is correct.");
        init(day);
    }
    public D(String day){
        this.init( Opt.of(day).parseToInt().get() );
    }

    public static D of(String day){ return new D(day);  }
    public static D of(int day){ return new D(day);}
    public static D of(long day){ return D.of((int) day);}
    public static D ofMonth(M.Month dayOfMon, int day){ return new D(dayOfMon, day); }
    private void init(int day){ this.day = day;  }
    public int day(){ return this.day;  }
    public String strDay(){
        String d = String.valueOf(day);
        return day<=9 ? "0"+d : d;
    }

    /**
     * Third field of DateUtil.dashNow() split on dashes.
     */
    public static String nowStr(){ return DateUtil.dashNow().split("-")[2]; }
    public static int now(){return  Opt.of(nowStr()).parseToInt().get(); }
    public static D nowDay(){  return D.of(D.now()); }
    public static D first(){return of(1);}
    /**
     * Uses the month's fixed maximum, so February always yields 29.
     */
    public static D last(M month){return of(month.month().max());}
    public static D random(){return of(IntUtil.rangeRandom(1, 28));}

    public void println(){ System.out.print(this.strDay());  }
    public void println_d(String filterTag){ LogUtil.d(getClass(), filterTag.concat(this.strDay())); }
    public void println_d(){ this.println_d("");  }

    public class ErrorDayException extends RuntimeException { public ErrorDayException(String $msg){ super( $msg ); } }

}
