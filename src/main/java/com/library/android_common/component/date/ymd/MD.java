/*
 * Pairs a month and a day and formats them as a two-digit month then a two-digit day, with an
 * optional separator. Both constructors pass through YMD's three-object constructor, which does no
 * checking, so the stored M and D are exactly those given.
 */
package com.library.android_common.component.date.ymd;

import com.library.android_common.component.common.Opt;
import com.library.android_common.util.LogUtil;

/**
 * Month / Day
 */
public class MD {


    private M month;
    private D day;
    public MD(int $monthNum, int $dayNum){
        // M.of and D.of check each number on its own, so a pair like 2 and 30 is accepted.
        this(M.of($monthNum), D.of($dayNum));
    }

    public MD(M $month,  D $day){
        YMD ymd = YMD.of(Y.of(0), $month, $day);
        this.month = ymd.m();
        this.day = ymd.d();
    }

    public static MD of(long $month, long $day){     return of((int) $month, (int) $day);    }
    public static MD of(int $month, int $day){      return new MD($month, $day);      }
    public static MD of(M $month,  D $day){     return new MD($month, $day);  }
    public static MD of(String $month, String $day){ return new MD( Opt.of($month).parseToInt().get(),  Opt.of($day).parseToInt().get()); }
    public M m(){return this.month;}
    public D d(){return this.day;}
    public YMD toYMD(){return YMD.of(Y.zero(), this.m(), this.d());}

    /**
     * E.g. month 3, day 7 and "/" give "03/07".
     */
    public String toSymbolString(String $symbol){return this.month.strMonth()+$symbol+this.day.strDay();}
    @Override public String toString(){return this.toSymbolString("");}
    public String toDashString(){return this.toSymbolString("-");}
    public String toSlashString(){return this.toSymbolString("/");}
    /**
     * Month and day each read DateUtil.dashNow() separately.
     */
    public static String nowSymbol(String $symbol){return M.nowStr()+$symbol+D.nowStr();}
    public static String now(){return nowSymbol("");}
    public static String nowSlash(){return nowSymbol("/");}
    public static String nowDash(){return nowSymbol("-");}
    /**
     * Goes through YMD.nowYMD, so today's date is parsed and validated before the pair is taken.
     */
    public static MD nowMD(){return YMD.nowYMD().md();  }

    public static MD random(){  return MD.of(M.random(), D.random());   }


    public void println(){ System.out.print(this.toSlashString());  }
    public void println_d(String filterTag){ LogUtil.d(getClass(), filterTag.concat(this.toSlashString())); }
    public void println_d(){ this.println_d("");  }

}
