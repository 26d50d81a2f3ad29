/*
 * Represents one stored measurement record: id, date, device name, weight, a time label, a
 * duration and a standard flag. It also has static helpers that build these records from
 * ModelJRecord data and group them by date. toModelEModeRecords maps each ModelJRecord field by
 * field. toDateRecords uses distinctByDate to pick one record per date. It counts and indexes
 * every record on that date through getYMDSize and getYMDIndex, then returns ModelDateRecord
 * entries ordered from oldest to latest date.
 */
package com.landario.jimmy.model;

import com.landario.jimmy.model.record.ModelJRecord;
import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.DoubleUtil;
import com.library.android_common.util.LogUtil;

import java.util.ArrayList;

public class ModelEModeRecord {

    //------------------------------------------------------------------------------------------
    // Fields
    private long   m_id = 0;
    private YMD m_ymd = YMD.nowYMD();
    private String m_deviceName = "";
    private double  m_weight = 0.0d;
    /**
     * Text label built from two time values, for example "12+3", kept apart from the numeric
     * m_time.
     */
    private String m_ttime = "";
    private long   m_time = 0;
    /**
     * Read as-is by getStandard and isStd, and inverted by getNumStandard.
     */
    private boolean m_isStad = false;

    private static YMD m_currYmd = YMD.of(1, 1, 1);

    public ModelEModeRecord() { }

    public ModelEModeRecord( long id, YMD ymd, String deviceName, double weight, String ttime, long time, boolean standard ) {
        m_id = id;
        m_ymd = ymd;
        m_deviceName = deviceName;
        m_weight = weight;
        m_ttime = ttime;
        m_time = time;
        m_isStad = standard;
    }

    //------------------------------------------------------------------------------------------
    // Static Methods

    public static ModelEModeRecord of(long id, YMD ymd, String deviceName, double weight, String ttime, long time, boolean standard ) {
        return new ModelEModeRecord( id, ymd, deviceName, weight, ttime, time, standard );
    }


    /**
     * Keeps the first record for each distinct date and preserves input order. Dates are compared
     * by YMD.toString, while the counting helpers use dateEquals. Example: dates [D1, D2, D1, D3]
     * keep positions 0, 1 and 3.
     */
    public static Lst<ModelEModeRecord> distinctByDate( Lst<ModelEModeRecord> raw ) {

        Lst<ModelEModeRecord> dates_ = Lst.of();
        Lst<String> strDates = Lst.of();
        Lst<Integer> iDates = Lst.of();

        for(int i = 0; i < raw.size(); i++) {
            ModelEModeRecord each_ = raw.get(i);
            // Lst.contains scans strDates, so this pass grows with the square of the list length.
            if( !strDates.contains( each_.getYMD().toString() ) ) {
                strDates.add( each_.getYMD().toString() );
                iDates.add( i );
            }
        }
        // Positions are collected first and resolved against raw in a second pass.
        ArrayList<Integer> iDatesJson = iDates.toList();

        for(int j : iDatesJson) {
            ModelEModeRecord each_ = raw.get(j);
            dates_.add( each_ );
        }

        return dates_;
    }

    public static Lst<ModelDateRecord> toDateRecords( ArrayList<ModelEModeRecord> unmodifyRecords ) {

        Lst<ModelDateRecord> modelDateRecords_ = Lst.of();

        // one ModelDateRecord per distinct date
        ArrayList<ModelEModeRecord> tmp = distinctByDate( Lst.of(unmodifyRecords) ).toList();

        for( ModelEModeRecord each_ : tmp) {

            // Both helpers scan the whole input with dateEquals, so size matches the number of
            // indexes. Example: dates [Mar 2, Mar 1, Mar 2] give size 2 and indexes [0, 2] for Mar
            // 2.
            int size = getYMDSize( Lst.of(unmodifyRecords), each_.getYMD() );
            Lst<Integer> indexes = getYMDIndex(  Lst.of(unmodifyRecords), each_.getYMD() );
            // The device name comes from the first record found on that date.
            ModelDateRecord ymdRecord_ = new ModelDateRecord ( each_.getDeviceName() , size, each_.getYMD(), indexes);
            modelDateRecords_.add( ymdRecord_ );
        }

        // sorted list
        // order by oldest date to latest date
        Lst<ModelDateRecord> sortedList_ = Lst.of();
        // Insertion sort. Each entry goes in front of the first sorted entry whose date is later
        // than its own; otherwise it is appended. Example: [Mar 3, Mar 1, Mar 2] becomes [Mar 3],
        // then [Mar 1, Mar 3], then [Mar 1, Mar 2, Mar 3].
        for(int j = 0; j < modelDateRecords_.size(); j++) {

            ModelDateRecord each_ = modelDateRecords_.get(j);

            // The first entry is added directly because the inner loop never runs on an empty
            // list. Without this step nothing would ever be inserted.
            if( j == 0 ) {
                sortedList_.add( each_ );
            } else {

                for( int k = 0; k < sortedList_.size(); k++ ) {
                    ModelDateRecord edtied_ = sortedList_.get( k );

                    if( each_.getYmd().lessThan( edtied_.getYmd() ) ) {
                        sortedList_.add( k, each_ );
                        // The break is required: inserting grows sortedList_, and continuing the
                        // loop would compare the same entry again and could insert it twice.
                        break;
                    }else if( k == sortedList_.size() - 1 ){
                        // Reached only after every sorted entry has been checked and none is
                        // later, so the entry is appended at the end.
                        sortedList_.add( each_ );
                        break;
                    }
                }
            }
        }

        return sortedList_;
    }

    /**
     * Counts how many records fall on ymd using dateEquals; the result is 0 if none match.
     */
    private static int getYMDSize(final Lst<ModelEModeRecord> modelEModeRecords_, final YMD ymd) {

        int returnSize_ = 0;

        for (ModelEModeRecord each_ : modelEModeRecords_.toList() ) {

            if( ymd.dateEquals( each_.getYMD() ) ) {
                returnSize_++;
            }
        }

        return returnSize_;
    }

    /**
     * Returns the positions of matching records within modelEModeRecords_, in ascending order.
     */
    private static Lst<Integer> getYMDIndex(Lst<ModelEModeRecord> modelEModeRecords_, final YMD ymd) {

        Lst<Integer> indexes_ = Lst.of();

        for(int i = 0; i < modelEModeRecords_.toList().size(); i++) {

            ModelEModeRecord each_ = modelEModeRecords_.get(i);

            if( ymd.dateEquals( each_.getYMD() ) ) {
                indexes_.add( i );
            }
        }

        return indexes_;
    }

    /**
     * Builds one record per ModelJRecord in the same order. The device name is a fixed string,
     * weight comes from getWater, and the duration comes from the record data's total time.
     */
    public static Lst<ModelEModeRecord> toModelEModeRecords(Lst<ModelJRecord> recordJ) {

        Lst<ModelEModeRecord> modelEModeRecords_ = Lst.of();

        for(int i = 0; i < recordJ.size(); i++) {

            ModelJRecord each_ = recordJ.get( i );

            // Both times go through DoubleUtil intValue and are joined with "+", so ints 12 and 3
            // give the label "12+3".
            ModelEModeRecord singleE_ =
                    ModelEModeRecord.of
                            (
                            each_.getId(),
                            each_.getCreated_time().ymd(),
                            "LANDARIO JIMMY",
                            each_.getWater(),
                            DoubleUtil.of( each_.getTime1() ).intValue() + "+" + DoubleUtil.of( each_.getTime2() ).intValue(),
                            each_.getRecordData().getTotalTimeSec(),
                            each_.isStandard()
                            );

            modelEModeRecords_.add( singleE_ );
        }

        return modelEModeRecords_;
    }

    //------------------------------------------------------------------------------------------
    // Methods

    public void println() {
        // Logs with an empty tag.
        println( "" );
    }

    public void println(String TAG) {
        long id = getId();
        LogUtil.d( getClass(), TAG + " id = " + id ) ;

        String strYmd = m_ymd.toSlashString();
        LogUtil.d( getClass(), TAG + " ymd = " + strYmd ) ;

        String deviceName = getDeviceName();
        LogUtil.d( getClass(), TAG + " device name = " + deviceName ) ;

        double weight = getWeight();
        LogUtil.d( getClass(), TAG + " weight = " + weight ) ;

        String ttime = getTtime();
        LogUtil.d( getClass(), TAG + " total time = " + ttime ) ;

        long time = getTime();
        LogUtil.d( getClass(), TAG + " time = " + time ) ;

        boolean stad = getStandard();
        LogUtil.d( getClass(), TAG + " is standard = " + stad ) ;

        LogUtil.d( getClass(), TAG + "------------------------------------------\n" ) ;
    }

    /**
     * Logs every record in lst with the same TAG by calling the instance println on each.
     */
    public static void println(Lst<ModelEModeRecord> lst, final String TAG) {
        lst.forEach(new Lst.IConsumer<ModelEModeRecord>() {
            @Override
            public void runEach(int i, ModelEModeRecord each) {
                each.println( TAG );
            }
        });
    }

    /**
     * Returns the same value as getStandard.
     */
    public boolean isStd() {
        return m_isStad == true;
    }

    //------------------------------------------------------------------------------------------
    // Getter Setter
    public long getId() {
        return m_id;
    }

    public void setId(long id) {
        m_id = id;
    }

    public String getDeviceName() {
        return m_deviceName;
    }

    public void setDeviceName(String device_name) {
        this.m_deviceName = device_name;
    }

    public double getWeight() {
        return m_weight;
    }

    public String getStrWeightWithUnit() {

        // Appends a "g" suffix to Java's double text, so 12.5 gives "12.5g" and 12 gives "12.0g".
        return m_weight + "g";
    }
    public void setWeight(double weight) {
        this.m_weight = weight;
    }

    public String getTtime() {
        return m_ttime;
    }

    public String getTtimeWithUnit() {

        // Appends a "t" suffix, so "12+3" gives "12+3t".
        return m_ttime+"t";
    }
    public void setTtime(String ttime) {
        m_ttime = ttime;
    }


    public long getTime() {
        return m_time;
    }

    public void setTime(long time) {
        m_time = time;
    }

    public boolean getStandard() {
        return m_isStad;
    }

    /**
     * Returns 1 for a record that is not standard and 0 for a standard one, so summing over a list
     * counts the non-standard records.
     */
    public int getNumStandard() {
        return  getStandard() == false ? 1 : 0 ;
    }

    public void setStandard(boolean standard) {
        this.m_isStad = standard;
    }

    public YMD getYMD() {
        return m_ymd;
    }

    public void setYMD(YMD date) {
        this.m_ymd = date;
    }
}
