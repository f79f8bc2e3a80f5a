/*
 * Stand-in for MPAndroidChart 2.x's XAxis: for the radar chart, the labels at the ends of the spokes.
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
