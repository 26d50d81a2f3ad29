// Stand-in for MPAndroidChart (com.github.mikephil.charting): a small working replacement written for this project (the real package is not served by the registry).
package com.github.mikephil.charting.components;

/**
 * The row of colour squares and data set labels drawn below the chart.
 */
public class Legend extends ComponentBase
{
}
