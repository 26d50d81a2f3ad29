/*
 * Holds a bare int year with no range check; which calendar it means depends on the method called.
 * Conversions shift the value by 1911, and the leap test checks only divisibility by 4. The
 * current year comes from the first field of the dashed date string.
 */
package com.library.android_common.component.date.ymd;

import com.library.android_common.component.common.Opt;
import com.library.android_common.util.DateUtil;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.LogUtil;

/**
 * Year, with conversions between AD and ROC years.
 */
public class Y{

    private int yearValue =0 ;
    public Y(int year){this.yearValue =year;}
    public Y(String year){this.yearValue = Opt.of(year).parseToInt().get();}

    public static Y of(String year){ return new Y(year);}
    public static Y of(int year){ return new Y(year);}
    public static Y of(long year){return Y.of((int) year);}

    /**
     * Treats the value as AD: 2024 gives 113.
     */
    public int toRocYear(){return this.yearValue -1911;}
    /**
     * Treats the value as ROC: 113 gives 2024.
     */
    public int toAdYear(){return this.yearValue +1911;}
    public String getStrRocY(){return String.valueOf(this.toRocYear());}
    public String getStrAdY(){return String.valueOf(this.toAdYear());}
    /**
     * @return the ROC year is leap year or not
     */
    public boolean isLeapRocYear(){return of(this.toAdYear()).isLeapYear();}
    public int year(){return this.yearValue;}
    public String strYear(){return String.valueOf(this.year());}
    /**
     * Only divisibility by 4 is tested, so 2024 and 1900 both count as leap and 2023 does not.
     */
    public boolean isLeapYear(){return IntUtil.of(this.yearValue).divisibleBy(4);}
    public static Y zero(){return of(0);}
    public static String nowADStr(){return DateUtil.dashNow().split("-")[0];}
    public static String nowROCStr(){return nowROC()+"";}
    public static int nowAD(){return  Opt.of(nowADStr()).parseToInt().get();}
    public static int nowROC(){return  nowAD()-1911;}
    public static Y nowYear(){ return Y.of(Y.nowAD());}

    public static Y random(int beginNum, int endNum){   return of(IntUtil.rangeRandom(beginNum, endNum));}
    public static Y randomAD(){return randomAD(1);}
    /**
     * Draws a year through rangeRandom, with startFrom and the current AD year as bounds.
     */
    public static Y randomAD(int startFrom){return random(startFrom, nowAD());}
    public static Y randomROC(){return randomROC(1);}
    /**
     * Same as randomAD, but the upper bound is the current ROC year.
     */
    public static Y randomROC(int startFrom){return random(startFrom, nowROC());}

    public void println(){ System.out.print(this.strYear());  }
    public void println_d(String filterTag){ LogUtil.d(getClass(), filterTag.concat(this.strYear())); }
    public void println_d(){ this.println_d("");  }

    public static void main(String... $arg){

    }
}
