/*
 * Holds a full date as a year, month and day and converts it to and from text. The int constructor
 * checks the day against the month and February 29 against the leap rule, while the object
 * constructor stores its parts unchecked. Parsing splits a string on a separator, converts the
 * parts to ints and reaches the int constructor, so parsed dates are validated. Ordering compares
 * each date as one yyyyMMdd number, and main demonstrates this with an insertion sort of random
 * dates.
 */
package com.library.android_common.component.date.ymd;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.util.JavaTools;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;

/**
 * Year / Month / Day
 */
public class YMD {


    private Y year;
    private M month;
    private D day;
    public YMD(int year, int month, int day){
        this.year = Y.of(year);
        this.month = M.of(month);
        // The month must exist first because D.ofMonth checks the day against that month's
        // maximum.
        this.day = D.ofMonth(this.month.month(), day);
        // D.ofMonth already allows 29 for February, so this catches Feb 29 in a year not divisible
        // by 4, e.g. 2023-02-29 throws here.
        if(!this.year.isLeapYear() && this.month.isFeb() && this.day.day()>=29)
            throw new ErrorDateException("Error date input, is not leap year at "+year+". Please input correct day");
        if(this.month.isErrorMaxDayOf(day))
            throw new ErrorDateException("Error day input, "+year+"-"+month+" have not "+day+" days ");

    }

    /**
     * No validation: the three parts are stored as given.
     */
    public YMD(Y year, M month, D day){
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static YMD of(long year, long month, long day){     return YMD.of((int) year, (int) month, (int) day);    }
    public static YMD of(int year, int month, int day){      return new YMD(year, month, day);      }
    public static YMD of(Y year, M month, D day){     return new YMD(year, month, day);  }
    public static YMD of(String year, String month, String day){ return new YMD( Opt.of(year).parseToInt().get(),  Opt.of(month).parseToInt().get(),  Opt.of(day).parseToInt().get()); }
    // falls back to today when fewer than three parts are given
    public static YMD of(ArrayList<String> $ymd){
        if( $ymd.size()<3 ) return YMD.nowYMD();
        // Items after the third are ignored.
        return YMD.of($ymd.get(0), $ymd.get(1), $ymd.get(2));
    }
    public static YMD ofSymString(String $symbol, String $ymd){
        // split treats the separator as a regular expression; "/" and "-" match literally.
        String ymd[] = $ymd.split($symbol);
        // The part count is checked through Lst before the list is passed to of(ArrayList).
        return YMD.of(Lst.of(ymd).throwExceptionIf(ymd.length!=3, "Error format, please check YMD format.").toList());

    }
    public static YMD ofSlash(String $ymd){
       return ofSymString("/", $ymd);
    }

    public static YMD ofDash(String $ymd){
        return ofSymString("-", $ymd);
    }
    public Y y(){return this.year;}
    public M m(){return this.month;}
    public D d(){return this.day;}
    public YM ym(){return new YM(this.y(), this.m());}
    public MD md(){return new MD(this.m(), this.d());}
    /**
     * Month and day are always two digits but the year is not padded: 2024, 3, 7 give "20240307".
     */
    public String toSymbolString(String $symbol){return this.year.strYear()+$symbol+this.month.strMonth()+$symbol+this.day.strDay();}
    @Override public String toString(){return this.toSymbolString("");}
    public String toDashString(){return this.toSymbolString("-");}
    public String toSlashString(){return this.toSymbolString("/");}
    public static String nowSymbol(String $symbol){return Y.nowADStr()+$symbol+M.nowStr()+$symbol+D.nowStr();}
    public static String now(){return nowSymbol("");}
    public static String nowSlash(){return nowSymbol("/");}
    public static String nowDash(){return nowSymbol("-");}
    /**
     * Round-trips through the dashed string, so today's date passes the int constructor's checks.
     */
    public static YMD nowYMD(){return YMD.ofDash(YMD.nowDash());  }

    public static YMD random(){
        return YMD.of(Y.randomAD(), M.random(), D.random());
    }

    /**
     * Because month and day are two digits, toNum equals year*10000 + month*100 + day, so numeric
     * order follows date order.
     */
    public boolean dateEquals(YMD $inputDate){  return this.toNum() == $inputDate.toNum(); }
    public boolean largeThan(YMD $inputDate){   return this.toNum()> $inputDate.toNum(); }
    /**
     * Equal dates are not largeThan, so lessThan returns true for them.
     */
    public boolean lessThan(YMD $inputDate){    return !this.largeThan($inputDate); }
    // the date as a yyyyMMdd number
    public long toNum(){ return Opt.of(this.toString()).parseToLong().get(); }

    public void println(){ System.out.print(this.toSlashString());  }
    public void println_d(String filterTag){ LogUtil.d(getClass(), filterTag.concat(this.toSlashString())); }
    public void println_d(){ this.println_d("");  }


    /**
     * Demo: builds three dates with years from Y.random(1990, 1995) and prints them sorted.
     */
    public static void main(String... $args){

        Lst<YMD> $ymdLst = Lst.of(new YMD[0]);
        for(int i=0; i<3; i++){
            $ymdLst.add(YMD.of(Y.random(1990, 1995),
                                        M.random(),
                                        D.random()));
        }

        insertSort($ymdLst);

    }

    /**
     * Builds a new sorted list and prints it, leaving the input list as it was. Each date goes
     * before the first sorted entry it is lessThan, or at the end. E.g. with dates in 1991 and
     * 1993 already sorted, a 1992 date fails against 1991 and is inserted before 1993.
     */
    private static void insertSort(Lst<YMD> $ymdLst) {
        Lst<YMD> sortedLst = Lst.of(new YMD[0]);
        for(int i=0 ; i<$ymdLst.size(); i++){
            YMD inputYMD = $ymdLst.get(i);
            // The first date seeds the sorted list, since the inner loop needs at least one entry
            // to compare against.
            if(i==0)  sortedLst.add(inputYMD);
            else{
                for(int j=0; j<sortedLst.size(); j++){
                    if( inputYMD.lessThan(sortedLst.get(j)) ){
                        sortedLst.add(j, inputYMD);
                        break;
                    }
                    // Reached only when no earlier entry took the date, so it is appended as the
                    // latest.
                    if(j==sortedLst.size()-1){
                        sortedLst.add(inputYMD);
                        break;
                    }
                }
            }
        }

        sortedLst.forEach(new Lst.IConsumer<YMD>() {
            @Override public void runEach(int $index, YMD $ymd) {
                JavaTools.println("i = " + $index+", ymd = " + $ymd.toSlashString());
            }
        });


        JavaTools.println(" test finish ");

    }

    /**
     * Non-static inner class, created against the YMD under construction.
     */
    public class ErrorDateException extends RuntimeException {
        public ErrorDateException(String $msg){ super( $msg ); }
    }

}
