// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * The line data sets of a LineChart (or of the line part of a CombinedChart).
 */
public class LineData extends ChartData<ILineDataSet>
{
    public LineData()
    {
        super();
    }

    public LineData(ILineDataSet... dataSets)
    {
        super(dataSets);
    }
}
