// Stand-in for MPAndroidChart's components.Legend (MPAndroidChart 3.0.x is not served by any registry). The code's data sets carry no labels to list,
// so the stand-in draws no legend; the setters are kept for the calls.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm {LINE}

    public enum LegendVerticalAlignment {BOTTOM, CENTER}

    public enum LegendHorizontalAlignment {LEFT, RIGHT}

    public enum LegendOrientation {HORIZONTAL, VERTICAL}

    public void setForm(LegendForm form) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setTextSize(float size) {
    }

    public void setFormSize(float size) {
    }

    public void setDrawInside(boolean inside) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }
}
