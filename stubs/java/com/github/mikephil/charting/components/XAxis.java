// Stand-in for MPAndroidChart's components.XAxis (MPAndroidChart 3.0.x is not served by any registry); the labels are drawn at the bottom.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {BOTTOM}

    public void setPosition(XAxisPosition position) {
    }
}
