/*
 * Radar chart view that plots five tasting scores as one data series on the RadarView it extends.
 * Every constructor runs init, which sets the layer line color and turns rotation off before any
 * data arrives. Scores reach the chart either as five floats or through the nested RadarModel.
 * Both paths build the series in the same axis order: acidity, sweet, body, aroma, aftertaste.
 */
package com.library.android_common.component.view.radarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.library.android_common.component.common.Pair;
import com.library.android_common.component.common.lst.Lst;

import rorbin.q.radarview.RadarData;
import rorbin.q.radarview.RadarView;

public class RadarViewChart extends RadarView
{
    /**
     * Hex color string parsed by Color.parseColor in init; it must stay a valid color string, or
     * parsing throws while the view is being constructed.
     */
    private final String COLOR_LAYER_LINE = "#b4b4b5";
    /**
     * Set to this in init, so every call through it goes to this view itself.
     */
    private RadarView   m_radarView;
                        

    public RadarViewChart(Context context)
    {
        super(context);
        init();
    }

    public RadarViewChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public RadarViewChart(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    
    /**
     * Shared by all three constructors, so the styling is the same whether the view is inflated
     * from XML or created in code.
     */
    private void init()
    {
        m_radarView   = this;        
        m_radarView.setLayerLineColor(Color.parseColor(COLOR_LAYER_LINE));  
        m_radarView.setRotationEnable(false);             
    }
    

    /**
     * Parameters arrive as acidity, aftertaste, sweet, body, aroma, but the list puts aftertaste
     * last, matching RadarModel.toRadarData. For example, set(1, 2, 3, 4, 5) passes the values 1,
     * 3, 4, 5, 2.
     */
    public void set(float acidity, float aftertaste, float sweet, float body, float aroma)
    {
        m_radarView.addData(new RadarData(Lst.of(acidity, 
                                                 sweet, 
                                                 body, 
                                                 aroma, 
                                                 aftertaste).toList()));
    }

    
    /**
     * Logs the model's five values with the given prefix first, then hands its RadarData to
     * addData.
     */
    public void set(RadarModel m)
    {
        m.println_d(" radar_model_size");
        m_radarView.addData(m.toRadarData());
    }
    
    
    public static class RadarModel
    {
        private float acidity     = 0;
        private float aftertaste  = 0;
        private float sweet       = 0;
        private float body        = 0;
        private float aroma       = 0;
        
        
        public static RadarModel create(float acidity, float aftertaste, float sweet, float body, float aroma)
        {
            RadarModel model = new RadarModel();
            
            model.setAcidity(acidity);
            model.setAftertaste(aftertaste);
            model.setSweet(sweet);
            model.setBody(body);
            model.setAroma(aroma);
            
            return model;
        }
        
        
        /**
         * Uses the same order as set(float...), so both paths put each score on the same axis.
         */
        public RadarData toRadarData()
        {
            return new RadarData(Lst.of(
                                        getAcidity(),
                                        getSweet(),
                                        getBody(),
                                        getAroma(),
                                        getAftertaste()
                                        ).toList());
        }

        
        /**
         * Writes one debug line per score, tagged with the outer class name and prefixed by
         * filter. With filter "x" and acidity 3, the first line is "xacidity : 3.0", since float
         * concatenation adds the decimal part.
         */
        public void println_d(String filter)
        {
            for(Pair<String, String> p: Lst.of(Pair.of("acidity",    getAcidity() + ""), 
                                               Pair.of("aftertaste", getAftertaste() + ""), 
                                               Pair.of("sweet",      getSweet() + ""), 
                                               Pair.of("body",       getBody() + ""), 
                                               Pair.of("aroma",      getAroma() + "")).toList())
            {
                Log.d(RadarViewChart.class.getName(), filter.concat(p.k() + " : " + p.v()));
            }
        }
        
        
        /**
         * True only when all five scores equal zero; a model from create(0, 0, 0, 0, 0.5f) is not
         * empty.
         */
        public boolean isEmpty()
        {
            for(float f: Lst.of(getAcidity(),
                                getAftertaste(),
                                getSweet(),
                                getBody(),
                                getAroma()).toList())
            {
                // NaN never equals zero, so a NaN score makes the model non-empty, while -0.0f
                // compares equal to zero and counts as empty.
                if(f != 0)
                {
                    return false;
                }
            }
            
            return true;
        }
        
        
        public float getAcidity()
        {
            return acidity;
        }

        public void setAcidity(float acidity)
        {
            this.acidity = acidity;
        }

        public float getAftertaste()
        {
            return aftertaste;
        }

        public void setAftertaste(float aftertaste)
        {
            this.aftertaste = aftertaste;
        }

        public float getSweet()
        {
            return sweet;
        }

        public void setSweet(float sweet)
        {
            this.sweet = sweet;
        }

        public float getBody()
        {
            return body;
        }

        public void setBody(float body)
        {
            this.body = body;
        }

        public float getAroma()
        {
            return aroma;
        }

        public void setAroma(float aroma)
        {
            this.aroma = aroma;
        }
        
        
    }
}
