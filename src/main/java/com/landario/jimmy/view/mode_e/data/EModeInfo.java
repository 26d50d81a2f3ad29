/*
 * Holds the state shared by the espresso mode pages: a selected record, a selected recipe,
 * accessors for the record and recipe tables, and a map from string keys to lists of records.
 * Pages reach one instance through EModeDataHodor rather than each building its own. The daily
 * analysis page reads the map to find the records it charts.
 */
package com.landario.jimmy.view.mode_e.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.db.sql.ERecipeDBA;
import com.landario.jimmy.db.sql.ERecordDBA;

import java.util.ArrayList;
import java.util.Map;

public class EModeInfo implements Parcelable {

    // EspressoRecord的資料
    private ERecordData m_targetRankingRecode;

    // EspressoRecipe的預設資料
    private ERecipeData m_targetCustomRecipe;

    /**
     * Record table accessor; it must be set before syncDbaERecord is called.
     */
    private ERecordDBA dbaERecord;
    private ERecipeDBA dbaERecipe;
    /**
     * Records grouped under string keys; the daily analysis page reads only the list of the first
     * entry its iterator returns.
     */
    private Map<String, ArrayList<ERecordData>> targetMap;

    public EModeInfo() {
    }

    public EModeInfo(Parcel in) {
    }

    public static final Creator<EModeInfo> CREATOR = new Creator<EModeInfo>() {
        @Override
        public EModeInfo createFromParcel(Parcel in) {
            return new EModeInfo(in);
        }

        @Override
        public EModeInfo[] newArray(int size) {
            return new EModeInfo[size];
        }
    };

    public ERecordData getTargetEspressoRecord() {
        return m_targetRankingRecode;
    }

    public void setTargetEspressoRecord(ERecordData targetRankingRecode) {
        m_targetRankingRecode = targetRankingRecode;
    }

    public ERecipeData getTargetEspressoRecipe() {
        return m_targetCustomRecipe;
    }

    public void setTargetEspressoRecipe(ERecipeData targetCustomRecipe) {
        m_targetCustomRecipe = targetCustomRecipe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public ERecordDBA getDbaERecord() {
        return dbaERecord;
    }

    public void setDbaERecord(ERecordDBA dbaERecord) {
        this.dbaERecord = dbaERecord;
    }

    /**
     * Forwards to the record accessor's syncTable and dereferences the field with no null check,
     * so setDbaERecord has to come first.
     */
    public void syncDbaERecord() {
        dbaERecord.syncTable();
    }

    public ERecipeDBA getDbaERecipe() {
        return dbaERecipe;
    }

    public void setDbaERecipe(ERecipeDBA dbaERecipe) {
        this.dbaERecipe = dbaERecipe;
    }

    public Map<String, ArrayList<ERecordData>> getTargetMap() {
        return targetMap;
    }

    public void setTargetMap(Map<String, ArrayList<ERecordData>> targetMap) {
        this.targetMap = targetMap;
    }
}
