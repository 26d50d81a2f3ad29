/*
 * Wraps one value of the nested Month enum, which carries each month's Chinese name, 1-based
 * number and largest day count. The int constructor picks a constant by its position in the enum's
 * declaration order, while the enum constructor stores the constant directly. Callers read names,
 * the padded number, the last day and per-month checks from the wrapped constant. The current
 * month comes from the second field of the dashed date string.
 */
package com.library.android_common.component.date.ymd;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.DateUtil;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.LogUtil;

/**
 * Month of a year.
 */
public class M{

    public static final M JANUARY = of(Month.JANUARY);
    public static final M FEBRUARY = of(Month.FEBRUARY);
    public static final M MARCH = of(Month.MARCH);
    public static final M APRIL = of(Month.APRIL);
    public static final M MAY = of(Month.MAY);
    public static final M JUNE = of(Month.JUNE);
    public static final M JULY = of(Month.JULY);
    public static final M AUGUST = of(Month.AUGUST);
    public static final M SEPTEMBER = of(Month.SEPTEMBER);
    public static final M OCTOBER = of(Month.OCTOBER);
    public static final M NOVEMBER = of(Month.NOVEMBER);
    public static final M DECEMBER = of(Month.DECEMBER);

    /**
     * Rebuilt for every instance before the constructor body runs. It lists the twelve constants
     * in declaration order, so position n-1 holds month n.
     */
    private final Lst<Month> YEAR_OF_MONTHS = Lst.of(Month.class.getEnumConstants());

    private Month month;
    public M(int month){
        // Only the upper bound is checked here: 13 throws, while lower values go straight to the
        // list lookup.
        if(month > YEAR_OF_MONTHS.size())throw new ErrorMonthException("Error month input, Please check month value is correct.");
        this.month = this.createMonth(month);
    }

    public M(Month $monthEnum){this.month = $monthEnum;}

    public static M of(long monthLong){ return M.of((int) monthLong);}
    public static M of(int monthInt){ return new M(monthInt);}
    public static M of(String monthStr){ return new M( Opt.of(monthStr).parseToInt().get());}
    public static M of(Month $month){ return new M($month); }

    public static M random(){return of(IntUtil.rangeRandom(1, 12));}

    // month numbers are 1-based
    private Month createMonth(int month){return YEAR_OF_MONTHS.get(month-1);}

    /**
     * Compares against the enum's fixed maximum with no year, e.g. for FEBRUARY 30 is an error and
     * 29 is not.
     */
    public boolean isErrorMaxDayOf(int $inputMaxDay){return $inputMaxDay > month.max();}
    public String getStrChinese(){return this.month.ch();}
    /**
     * Returns the constant's name, e.g. "MARCH".
     */
    public String getStrEnglish(){return this.month.name();}
    public int getNumMonth(){ return this.month.num();  }
    public String strMonth(){
        String m = String.valueOf(this.getNumMonth());
        // E.g. month 3 gives "03".
        return this.getNumMonth()<=9? "0"+m:m;
    }

    public Month month(){ return this.month;    }

    /**
     * Second field of DateUtil.dashNow() split on dashes.
     */
    public static String nowStr(){ return DateUtil.dashNow().split("-")[1]; }
    public static int now(){return  Opt.of(nowStr()).parseToInt().get(); }
    public static M nowMonth(){  return M.of(M.now()); }

    /**
     * The maximum is at most 31, so D's range check passes.
     */
    public D lastDay(){ return D.of(this.month.max());  }

    /**
     * Identity comparison is enough because enum constants are singletons.
     */
    public boolean isJan(){ return this.month==Month.JANUARY;  }
    public boolean isFeb(){ return this.month==Month.FEBRUARY;  }
    public boolean isMar(){ return this.month==Month.MARCH; }
    public boolean isApr(){ return this.month==Month.APRIL; }
    public boolean isMay(){ return this.month==Month.MAY; }
    public boolean isJune(){ return this.month==Month.JUNE; }
    public boolean isJuly(){ return this.month==Month.JULY; }
    public boolean isAug(){ return this.month==Month.AUGUST; }
    public boolean isSep(){ return this.month==Month.SEPTEMBER; }
    public boolean isOct(){ return this.month==Month.OCTOBER; }
    public boolean isNov(){ return this.month==Month.NOVEMBER; }
    public boolean isDec(){ return this.month==Month.DECEMBER;  }

    public void println(){ System.out.print(this.strMonth());  }
    public void println_d(String filterTag){ LogUtil.d(getClass(), filterTag.concat(this.strMonth())); }
    public void println_d(){ this.println_d("");  }

    public static void main(String[] sa){
    }

    /**
     * Declaration order must match the numbers 1 to 12, since the int constructor picks by
     * position. FEBRUARY allows 29, and the leap-year check is left to YMD.
     */
    public enum Month{
          JANUARY("\u3127\u6708", 1, 31)
        , FEBRUARY("二月", 2, 29)
        , MARCH("三月", 3, 31)
        , APRIL("四月", 4, 30)
        , MAY("五月", 5, 31)
        , JUNE("六月", 6, 30)
        , JULY("七月", 7, 31)
        , AUGUST("八月", 8, 31)
        , SEPTEMBER("九月", 9, 30)
        , OCTOBER("十月", 10, 31)
        , NOVEMBER("\u5341\u3127\u6708", 11, 30)
        , DECEMBER("十二月", 12, 31);

        private String chineseName;
        private int number, m_maxDaysOfMon;
        Month(String ch, int mon, int $maxDaysOfMonth){ chineseName = ch; number = mon; m_maxDaysOfMon=$maxDaysOfMonth; }

        public String ch(){ return chineseName; }
        /**
         * Lower-cased constant name, e.g. "february", used in D's error message.
         */
        public String eg(){  return new String( name() ).toLowerCase();    }
        public int num(){ return number;  }
        public int max() {  return m_maxDaysOfMon;  }
    }


    /**
     * Non-static inner class, so it is created against the M being constructed.
     */
    public class ErrorMonthException extends RuntimeException {
        public ErrorMonthException(String $msg){ super( $msg ); }
    }

}
