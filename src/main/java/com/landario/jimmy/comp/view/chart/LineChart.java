/*
 * Inflates the comp_linechart_view layout, with no parent, once for each instance, through init
 * called from the constructor.
 */
package com.landario.jimmy.comp.view.chart;

import android.content.Context;
import android.view.LayoutInflater;

import com.landario.jimmy.R;
import com.landario.jimmy.comp.comp.WaterVolStep;

public class LineChart {
  private LineChart m_lcResultChart = null;
  private WaterVolStep m_waterVol = new WaterVolStep();
  public LineChart(Context context, WaterVolStep waterVol) {
    init(context);
  }

  private void init(Context con) {
    // With a null root, the inflated view is returned without being attached to any parent.
    LayoutInflater.from(con).inflate(R.layout.comp_linechart_view, null);
  }
}
