/*
 * Pairs a year and a month so they can be formatted as year then padded month, or turned into a
 * YMD on the first day. Only the int constructor checks anything: it applies the month bound
 * through M.of.
 */
package com.library.android_common.component.date.ymd;

import com.library.android_common.util.LogUtil;

/**
 * Year / Month
 */
public class YM {

    private Y year;
    private M month;
    public YM(int $yearNum, int $monthNum){
        this(Y.of($yearNum), M.of($monthNum));
    }

    /**
     * Stores both references as given, with no check between them.
     */
    public YM(Y $year, M $monthOfYear){
        this.year = $year;
        this.month = $monthOfYear;
    }

    public static YM of(Y $year, M $monthOfYear){
        return new YM($year, $monthOfYear);
    }

    public static YM of(long $year, long $month){     return YM.of((int) $year, (int) $month);    }
    public static YM of(int $year, int $month){      return new YM($year, $month);      }
    public static YM of(String $year, String $month){ return new YM( Y.of($year),  M.of($month)); }
    public Y y(){return this.year;}
    public M m(){return this.month;}
    public YMD toYMD(){return YMD.of(this.y(), this.m(), D.first());}

    /**
     * The year is not padded: 2024 and 3 with "-" give "2024-03".
     */
    public String toSymbolString(String $symbol){return this.year.strYear()+$symbol+this.month.strMonth();}
    public String toDashString(){return this.toSymbolString("-");}
    public String toSlashString(){return this.toSymbolString("/");}
    /**
     * AD year string followed by the current month string, each read separately.
     */
    public static String nowSymbol(String $symbol){return Y.nowADStr()+$symbol+M.nowStr();}
    public static String now(){return nowSymbol("");}
    public static String nowSlash(){return nowSymbol("/");}
    public static String nowDash(){return nowSymbol("-");}
    public static YM nowYM(){return YMD.nowYMD().ym();  }

    /**
     * Pairs an AD year between 1 and the current year with a random month.
     */
    public static YM random(){ return YM.of(Y.randomAD(), M.random());   }

    public void println(){ System.out.print(this.toSlashString());  }
    public void println_d(String filterTag){ LogUtil.d(getClass(), filterTag.concat(this.toSlashString())); }
    public void println_d(){ this.println_d("");  }

}
