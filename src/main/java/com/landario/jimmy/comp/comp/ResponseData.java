/*
 * Gson maps the JSON keys success, api, errcode and errmsg onto these fields; isSuccess tests
 * whether the success text equals "true", ignoring case.
 */
package com.landario.jimmy.comp.comp;

import com.google.gson.annotations.SerializedName;

public class ResponseData {
    @SerializedName("success")
    public String status ="";
    @SerializedName("api")
    public String api = "";
    @SerializedName("errcode")
    public int errCode = 0;
    @SerializedName("errmsg")
    public String errMsg = "";

    public boolean isSuccess() {
        return status.equalsIgnoreCase("true");
    }
}
