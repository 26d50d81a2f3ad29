/*
 * Represents one entry of a daily brewing report: an extraction value, a time text and an HMS
 * duration, plus a numeric id. The value constructor, used by of, stamps the id from the current
 * date and time, while the no-argument constructor leaves the id at 0. _testData builds a random
 * list of such entries through of, and printlnt writes an entry's fields to the debug log.
 */
package com.landario.jimmy.model.unuse;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.hms.HMS;
import com.library.android_common.component.date.hms.MS;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.LogUtil;

import org.json.JSONObject;

/**
 * 今日報告
 */
public class ModelReportDaily
{
    //region >>> Parameter Define

    private long m_id = 0 ;
    /**
     * Defaults give a usable entry when built with the no-argument constructor.
     */
    private Double m_dExtraction = 0.0 ;
    private String m_sTime = "" ;
    /**
     * Evaluated at construction, so a default entry holds the time it was created rather than a
     * zero duration.
     */
    private HMS m_hms = HMS.nowHMS() ;

    //endregion

    //region @@@ Constructor

    public ModelReportDaily(){}

    public ModelReportDaily(Double dExtraction , String sTime , HMS hms)
    {
        // Concatenates the current date text, with an empty separator, and the current time text,
        // then parses the digits as a long; date and time are read in two separate calls.
        this.m_id = Opt.of( YMD.nowYMD().toSymbolString("") + HMS.nowHMS().toPureString() ).parseToLong().get();
        this.m_dExtraction = dExtraction ;
        this.m_sTime = sTime ;
        this.m_hms = hms ;
    }

    //endregion

    //region @@@ 獨立函式

    public static ModelReportDaily of( Double dExtraction ,  String sTime , HMS hms )
    {
        ModelReportDaily e = new ModelReportDaily( dExtraction, sTime , hms );
        return e ;
    }

    //endregion

    //region @@@ JSON

    public static ModelReportDaily decodeJSONObject( JSONObject jo )
    {
        ModelReportDaily e = new ModelReportDaily( );
        return e ;
    }

    //endregion

    //region @@@ Debug

    public static Lst<ModelReportDaily> _testData()
    {
        // Starts from an empty array so the list has no items before the loop.
        Lst<ModelReportDaily> dummy = Lst.of( new ModelReportDaily[0] );
        //region >>> 產生假資料
        for( int i = 0 ; i < IntUtil.rangeRandom(20,70) ; i ++ )
        {
            // The extraction value is a random whole number from IntUtil.rangeRandom(10,30)
            // widened to double; the time text is the same fixed string for every entry.
            dummy.add( ModelReportDaily.of( (double) IntUtil.rangeRandom(10,30) , "1+20s", HMS.random() ) );

        }
        //endregion
        return dummy ;
    }

    /**
     * Logs extraction, time text and HMS in that order, followed by a separator line.
     */
    public void printlnt( String sPre )
    {
        String sExtraction = String.valueOf( getExtraction() ) ;
        LogUtil.d(ModelReportDaily.class , "Extraction = " + sExtraction );

        String sTimeSection = getTime();
        LogUtil.d(ModelReportDaily.class , "Time = " + sTimeSection );

        String sTotalTime = String.valueOf( getHms() ) ;
        LogUtil.d(ModelReportDaily.class , "TotalTime = " + sTotalTime );

        LogUtil.d(ModelReportDaily.class , " // ------------------------------------------\n" );
    }

    //endregion

    //region >>> Setter And Geter

    public long getId() {
        return m_id;
    }

    public void setId(long id) {
        m_id = id;
    }

    public Double getExtraction() {
        return m_dExtraction;
    }

    public void setExtraction(Double extraction) {
        m_dExtraction = extraction;
    }

    public String getTime() {
        return m_sTime;
    }

    public void setTime(String time) {
        m_sTime = time;
    }

    public HMS getHms() {
        return m_hms;
    }

    public void setHms(HMS hms) {
        m_hms = hms;
    }

    /**
     * Delegates to the stored HMS, so it throws if setHms was given null.
     */
    public MS getMS() {
        return m_hms.ms();
    }

    //endregion
}
