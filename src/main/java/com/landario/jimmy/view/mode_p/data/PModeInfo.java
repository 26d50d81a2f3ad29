/*
 * Carries the P mode recipe and record as two mutable fields with plain accessors, and both stay
 * null until set. It implements Parcelable, and its CREATOR rebuilds each instance through the
 * Parcel constructor.
 */
package com.landario.jimmy.view.mode_p.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.landario.jimmy.view.mode_p.Model.ModelPModeRecipe;
import com.landario.jimmy.view.mode_p.Model.ModelPModeRecord;

public class PModeInfo implements Parcelable {

    private ModelPModeRecipe targetPRecipe;
    private ModelPModeRecord targetPRecord;

    public PModeInfo(){

    }

    public PModeInfo(Parcel in) {
    }

    public ModelPModeRecipe getTargetPRecipe() {
        return targetPRecipe;
    }

    public void setTargetPRecipe(ModelPModeRecipe targetPRecipe) {
        this.targetPRecipe = targetPRecipe;
    }

    public ModelPModeRecord getTargetPRecord() {
        return targetPRecord;
    }

    public void setTargetPRecord(ModelPModeRecord targetPRecord) {
        this.targetPRecord = targetPRecord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling; newArray returns
     * an array of the requested size with every slot null.
     */
    public static final Creator<PModeInfo> CREATOR = new Creator<PModeInfo>() {
        @Override
        public PModeInfo createFromParcel(Parcel in) {
            return new PModeInfo(in);
        }

        @Override
        public PModeInfo[] newArray(int size) {
            return new PModeInfo[size];
        }
    };
}
