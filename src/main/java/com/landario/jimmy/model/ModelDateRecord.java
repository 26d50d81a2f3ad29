/*
 * Summarizes the records that share one date: a device name, how many records fall on that date,
 * the date itself, and the positions of those records in a source list.
 * ModelEModeRecord.toDateRecords builds one of these per distinct date. The positions are
 * meaningful only against the list it was given. The no-arg constructor gives an empty name, size
 * 0, today's date and an empty index list. println writes each field as its own debug line.
 */
package com.landario.jimmy.model;

import com.library.android_common.component.common.lst.Lst;
import com.library.android_common.component.date.ymd.YMD;
import com.library.android_common.util.LogUtil;

public class ModelDateRecord {

    private String m_deviceName = "";
    /**
     * Set by toDateRecords to the same count as the number of entries in m_indexes.
     */
    private int m_size = 0;
    /**
     * Evaluated for each new instance, so a default record carries the date on which it was
     * created.
     */
    private YMD m_ymd = YMD.nowYMD();
    private Lst<Integer> m_indexes = Lst.of();

    public ModelDateRecord() { }

    /**
     * Keeps the caller's Lst reference itself, so later changes to that list show up through
     * getIndexes.
     */
    public ModelDateRecord( String deviceName, int size, YMD ymd , Lst<Integer> indexes) {
        this.m_deviceName = deviceName;
        this.m_size = size;
        this.m_ymd = ymd;
        this.m_indexes = indexes;
    }

    public void println(String TAG) {
        String strDeviceName = getDeviceName();
        LogUtil.d( ModelDateRecord.class, TAG  + " Device Name = " + strDeviceName);

        int iSize = getSize();
        LogUtil.d( ModelDateRecord.class, TAG + " Size = " + iSize);

        String strYmd = getYmd().toSlashString();
        LogUtil.d( ModelDateRecord.class, TAG + " YMD  = " + strYmd );

        String strIndexes = getIndexes().toString();
        LogUtil.d( ModelDateRecord.class, TAG + " Indexes  = " + strIndexes );

        // Separator line closing one record's block in the log.
        LogUtil.d( ModelDateRecord.class, TAG+ "------------------------------------------\n" );
    }

    public Lst<Integer> getIndexes() {
        return m_indexes;
    }

    public void setIndexes(Lst<Integer> indexes) {
        this.m_indexes = indexes;
    }

    public String getDeviceName() {
        return m_deviceName;
    }

    public void setDeviceName(String deviceName) {
        m_deviceName = deviceName;
    }

    public int getSize() {
        return m_size;
    }

    public void setSize(int size) {
        m_size = size;
    }

    public YMD getYmd() {
        return m_ymd;
    }

    public void setYmd(YMD ymd) {
        m_ymd = ymd;
    }
}
