// Stand-in for MPAndroidChart's components.Legend (MPAndroidChart 3.0.x is not served by any registry). The code's data sets carry no labels to list,
// so the stand-in draws no legend; the setters are kept for the calls. Obfuscated names: l = setTextSize,
// a(float) = setFormSize, a(boolean) = setDrawInside, c = setXEntrySpace, d = setYEntrySpace, k = setYOffset.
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

    public void l(float size) {
    }

    public void a(float size) {
    }

    public void a(boolean inside) {
    }

    public void c(float space) {
    }

    public void d(float space) {
    }

    public void k(float offset) {
    }
}
