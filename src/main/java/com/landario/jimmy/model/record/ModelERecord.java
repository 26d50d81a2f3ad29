/*
 * Wraps a response whose "result" field deserializes into a single ERecordData.
 */
package com.landario.jimmy.model.record;

import com.google.gson.annotations.SerializedName;
import com.landario.jimmy.comp.comp.ERecordData;
import com.landario.jimmy.comp.comp.ResponseData;

public class ModelERecord extends ResponseData {

    @SerializedName("result")
    private ERecordData result;

    public ERecordData getResult() {
        return result;
    }

}
