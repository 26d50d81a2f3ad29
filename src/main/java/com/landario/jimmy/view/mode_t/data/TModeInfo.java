/*
 * Holds the state shared across the pages: the targeted ranking record, the targeted custom
 * recipe, and the record and recipe database accessors. Pages reach one instance through
 * TModeDataHodor and read or replace these fields. CustomRecipeListPage, for example, sets the
 * target recipe before it opens the recipe detail or add page, and it uses the recipe accessor for
 * offline loading and for local inserts and deletes.
 */
package com.landario.jimmy.view.mode_t.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.landario.jimmy.comp.comp.ERecipeData;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.db.sql.ERecipeDBA;
import com.landario.jimmy.db.sql.ERecordDBA;

public class TModeInfo implements Parcelable{
    private ERecordData m_targetRankingRecode;


    public static final Creator<TModeInfo> CREATOR = new Creator<TModeInfo>() {
        @Override
        public TModeInfo createFromParcel(Parcel in) {
            return new TModeInfo(in);
        }

        @Override
        public TModeInfo[] newArray(int size) {
            return new TModeInfo[size];
        }
    };

    private ERecordDBA dbaERecord;
    private ERecipeDBA dbaERecipe;
    /**
     * Set by the recipe list page just before it broadcasts a change to the detail or add page, so
     * that page can read which recipe to show.
     */
    private ERecipeData m_targetCustomRecipe;


    public TModeInfo() {

    }

    public TModeInfo(Parcel in) {
    }

    public ERecordData getTargetRankingRecord() {
        return m_targetRankingRecode;
    }

    public void setTargetRankingRecord(ERecordData recordData) {
        this.m_targetRankingRecode = recordData;
    }

    public ERecipeData getTargetCustomRecipe() {
        return m_targetCustomRecipe;
    }

    public void setTargetCustomRecipe(ERecipeData eRecipeData) {
        this.m_targetCustomRecipe = eRecipeData;
    }

    public ERecordDBA getDbaERecord() {
        return dbaERecord;
    }

    public void setDbaERecord(ERecordDBA dbaERecord) {
        this.dbaERecord = dbaERecord;
    }

    /**
     * Requires an accessor set earlier through setDbaERecord; the call is passed on to that
     * accessor's syncTable.
     */
    public void syncDbaERecord() {
        this.dbaERecord.syncTable();
    }

    public ERecipeDBA getDbaERecipe() {
        return dbaERecipe;
    }

    public void setDbaERecipe(ERecipeDBA dbaERecipe) {
        this.dbaERecipe = dbaERecipe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
