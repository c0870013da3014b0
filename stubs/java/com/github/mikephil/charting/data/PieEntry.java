// Stand-in for MPAndroidChart's data.PieEntry (MPAndroidChart 3.0.x is not served by any registry).
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(0, value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
