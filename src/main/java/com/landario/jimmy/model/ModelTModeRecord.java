/*
 * Holds a scored session record with mode, score, stars and date. Mode 0 means single and 1 means
 * random, as isSingleRecord, isRandomRecord and println read it. The constructors never set the
 * id, so it stays 0 until setId is called. _fakeRecords builds random sample lists from the same
 * value ranges.
 */
package com.landario.jimmy.model;

import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.IntUtil;
import com.library.android_common.util.LogUtil;

public class ModelTModeRecord {

    //------------------------------------------------------------------------------------------------------------
    // Fields
    private long m_id = 0;

    /**
     * Only 0 and 1 have meaning in the shown code.
     */
    private int m_mode = 0;
    private int m_score = 0;
    private int m_stars = 0;

    private YMD m_ymd = YMD.nowYMD();

    public ModelTModeRecord() { }

    /**
     * The argument order is mode, score, stars, then date.
     */
    public ModelTModeRecord(int m, int s, int s_, YMD ymd) {

        m_mode = m;
        m_score = s;
        m_stars = s_;
        m_ymd = ymd;
    }

    //------------------------------------------------------------------------------------------------------------
    // Static Methods

    public static ModelTModeRecord of(int mode, int score, int stars, YMD ymd) {
        return new ModelTModeRecord( mode, score, stars, ymd);
    }

    public static Lst<ModelTModeRecord> _fakeRecords() {

        Lst<ModelTModeRecord> records_ = Lst.of();
        // The loop condition draws a new random bound on every check, so the loop ends at the
        // first i that reaches the bound drawn at that moment.
        for(int i = 0; i < IntUtil.rangeRandom(50, 100); i++) {

            ModelTModeRecord instance_ =
                    ModelTModeRecord.of
                            (
                                    Lst.of(0, 1).randomGet(),
                                    IntUtil.rangeRandom(50, 10000),
                                    IntUtil.rangeRandom(1, 5),
                                    YMD.random()
                            );
            records_.add( instance_ );
        }

        return records_;
    }

    //------------------------------------------------------------------------------------------------------------
    // Methods

    public void printlnt() {
        // Logs with an empty tag.
        println("");
    }

    public void println(String TAG) {

        long id = getId();
        LogUtil.d( ModelTModeRecord.class, TAG + " id = " + id ) ;

        // The mode is used as an index into ["single", "random"], so only 0 and 1 have a label
        // here.
        String mode = Lst.of("single", "random").get(getMode());
        LogUtil.d( ModelTModeRecord.class, TAG + " mode = " + mode ) ;

        int score = getScore();
        LogUtil.d( ModelTModeRecord.class, TAG + " score = " + score ) ;

        int stars = getStars();
        LogUtil.d( ModelTModeRecord.class, TAG + " stars = " + stars ) ;

        // Dash format, while the other record classes log dates in slash form.
        String ymd = getYmd().toDashString();
        LogUtil.d( ModelTModeRecord.class, TAG + " YMD = " + ymd ) ;


        LogUtil.d( ModelTModeRecord.class, TAG+ "------------------------------------------\n" ) ;
    }

    public boolean isSingleRecord() {
        return m_mode == 0;
    }

    public boolean isRandomRecord() {
        return m_mode == 1;
    }

    //------------------------------------------------------------------------------------------------------------
    // Setter, Getter

    public long getId() {
        return m_id;
    }

    public void setId(long id) {
        m_id = id;
    }

    public int getMode() {
        return m_mode;
    }

    public void setMode(int mode) {
        m_mode = mode;
    }

    public int getScore() {
        return m_score;
    }

    public String getStrScore() {
        // Score as decimal text, for example 250 gives "250".
        return String.valueOf( m_score );
    }

    public void setScore(int score) {
        m_score = score;
    }

    public int getStars() {
        return m_stars;
    }

    public void setStars(int stars) {
        m_stars = stars;
    }

    public YMD getYmd() {
        return m_ymd;
    }

    public void setYmd(YMD ymd) {
        m_ymd = ymd;
    }
}
