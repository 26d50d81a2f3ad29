/*
 * Holds one brew recipe as four name/value string pairs: bean weight, ratio, water volume and
 * temperature. getItemData builds a new instance from an existing one, replacing each key with its
 * label from getKName and keeping each value. getAll returns the four pairs in a fixed order, and
 * getpAllWithoutEmpty filters that list by value. Every pair starts as ("", ""), so a fresh
 * instance yields an empty filtered list.
 */
package com.landario.jimmy.model.unuse;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.Pairs;
import com.library.android_common.component.common.lst.Lst;

import java.util.ArrayList;

public class ModeRecipeContent
{
    //region >>> Parameter Define

    public static final String BEAN_WEIGHT = "Bean Weight";
    public static final String RATIO = "Ratio";
    public static final String WATER_VOLUME = "Water Volume";
    public static final String TEMPERATURE = "Temperature";

    /**
     * Key is the display label and value is the entered text; both start empty so the empty-value
     * filter drops a field that was never set.
     */
    private Pair<String , String> m_pBean = Pair.of("" , "");
    private Pair<String , String> m_pRatio = Pair.of("" , "");
    private Pair<String , String> m_pWaterVol = Pair.of("" , "");
    private Pair<String , String> m_pTemperature = Pair.of("" , "");

    //endregion

    //region @@@ List Function

    /*
     * 轉換為以名稱為鍵的清單資料
     */
    public static ModeRecipeContent getItemData(ModeRecipeContent model)
    {
        // model must not be null, and neither may any of its four pairs, because each value is
        // read through v().
        ModeRecipeContent details = new ModeRecipeContent();

        details.setpBean( Pair.of( getKName(BEAN_WEIGHT), model.getpBean().v() ) );
        details.setpRatio( Pair.of( getKName(RATIO), model.getpRatio().v() ) );
        details.setpWaterVol( Pair.of( getKName(WATER_VOLUME), model.getpWaterVol().v() ) );
        details.setpTemperature( Pair.of( getKName(TEMPERATURE), model.getpTemperature().v() ) );

        return details ;
    }

    /*
     * 取得所有資訊 (回傳"清單"格式)
     */
    public ArrayList<Pair<String,String>> getAll()
    {
        // Order is always bean, ratio, water, temperature; getpAllWithoutEmpty relies on this
        // list.
        return Lst.of(
                getpBean() ,
                getpRatio() ,
                getpWaterVol() ,
                getpTemperature()
        ).toList();
    }

    /*
     * 取得真實資訊 (不包含空值)
     */
    public ArrayList<Pair<String,String>> getpAllWithoutEmpty()
    {
        // Wraps the four pairs and removes those whose value is "", so a recipe with only ratio
        // set returns one pair.
        return Pairs.of( getAll() ).removeByVal("").toList();
    }

    //endregion

    //region @@@ Function

    /*
     * 取得對應字眼
     */
    public static String getKName(String k)
    {
        String sReturn = k ;
        // Each case maps a constant to identical text, so the four known names and any other input
        // all come back unchanged; a null k throws NullPointerException from the string switch.
        switch (k)
        {
            case BEAN_WEIGHT :
                sReturn = "Bean Weight";
                break;

            case RATIO :
                sReturn = "Ratio";
                break;

            case WATER_VOLUME :
                sReturn = "Water Volume";
                break;

            case TEMPERATURE :
                sReturn = "Temperature";
                break;

            default: break;
        }
        return sReturn ;
    }

    //endregion

    //region >>> Setter And Getter

    public Pair<String, String> getpBean() {
        return m_pBean;
    }

    /**
     * No null check; a null pair here would end up in getAll's list and make getItemData fail on
     * v().
     */
    public void setpBean(Pair<String, String> m_pBean) {
        this.m_pBean = m_pBean;
    }

    public Pair<String, String> getpRatio() {
        return m_pRatio;
    }

    public void setpRatio(Pair<String, String> m_pRatio) {
        this.m_pRatio = m_pRatio;
    }

    public Pair<String, String> getpWaterVol() {
        return m_pWaterVol;
    }

    public void setpWaterVol(Pair<String, String> m_pWaterVol) {
        this.m_pWaterVol = m_pWaterVol;
    }

    public Pair<String, String> getpTemperature() {
        return m_pTemperature;
    }

    public void setpTemperature(Pair<String, String> m_pTemperature) {
        this.m_pTemperature = m_pTemperature;
    }

    //endregion
}
