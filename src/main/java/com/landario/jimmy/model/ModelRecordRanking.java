/*
 * Holds one ranking entry that is decoded from a JSON object. decodeJSON fills a new instance from
 * the keys rank, id, uuid, mode, score, created_at, userName and fbPhoto through Opt helpers. For
 * null input it returns an instance with default values. isEmpty reports an instance whose id is 0
 * and whose creation time is empty, which holds for the defaults and for that null-input result.
 */
package com.landario.jimmy.model;

import com.library.android_common.component.common.Opt;
import com.library.android_common.component.date.YMDHMS;

import org.json.JSONObject;

public class ModelRecordRanking {

    /**
     * One instance shared by all callers. Calling a setter on it changes it for everyone who holds
     * it.
     */
    public static ModelRecordRanking EMPTY = new ModelRecordRanking();

    //----------------------------------------------------------------------------------------
    //Field

    private  long id = 0;
    private  int rank = 0;
    private  int mode = 0;
    private  int score  = 0;
    private  String create_at  = "";
    private String userName = "";
    private String fbPhoto = "";
    private String uuid = "";

    //----------------------------------------------------------------------------------------
    //Method

    public boolean isEmpty() {
        // Both conditions must hold, so an entry with id 0 but a creation time is not empty.
        return id == 0 && create_at.isEmpty();
    }

    //----------------------------------------------------------------------------------------
    //Getter Setter




    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getCreate_at() {
        return create_at;
    }


    /**
     * Parses create_at as ISO 8601. Returns "" when no date results, otherwise only the date part
     * in slash form.
     */
    public String getCreateAtTimeByYMD() {
        YMDHMS ymdhms = Opt.of( YMDHMS.parseByISO8601( getCreate_at() ) ).getNullable();

        if( null == ymdhms) return "";

        return ymdhms.ymd().toSlashString();
    }

    public void setCreate_at(String create_at) {

        this.create_at = create_at;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFbPhoto() {
        String newFbPhoto = this.fbPhoto;
        if(fbPhoto.contains("http://graph.facebook.com")){
            newFbPhoto = newFbPhoto.replace("http", "https");
        }
        return newFbPhoto;
    }

    public void setFbPhoto(String fbPhoto) {
        this.fbPhoto = fbPhoto;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    //----------------------------------------------------------------------------------------
    //Static Method

    public static ModelRecordRanking decodeJSON(JSONObject j) {
        // Built before the null check, so null input yields the default-valued instance, for which
        // isEmpty is true.
        ModelRecordRanking returnModelRank = new ModelRecordRanking();

        if(null == j) {
            return returnModelRank;
        }

        returnModelRank.setRank( Opt.ofJson( j, "rank" ).parseToInt().get() );
        returnModelRank.setId( Opt.ofJson( j, "id" ).parseToLong().get() );
        returnModelRank.setUuid( Opt.ofJson( j, "uuid" ).getOrStrEmpty() );
        returnModelRank.setMode( Opt.ofJson( j, "mode" ).parseToInt().get() );
        returnModelRank.setScore( Opt.ofJson( j, "score" ).parseToInt().get() );
        // The JSON key is "created_at" while the field is create_at, and getCreateAtTimeByYMD
        // later expects ISO 8601 text here.
        returnModelRank.setCreate_at( Opt.ofJson( j, "created_at" ).getOrStrEmpty() );
        returnModelRank.setUserName( Opt.ofJson( j, "userName" ).getOrStrEmpty() );
        returnModelRank.setFbPhoto(Opt.ofJson( j, "fbPhoto" ).getOrStrEmpty());


        return returnModelRank;
    }
}
