// Stand-in for MPAndroidChart's components.ComponentBase (MPAndroidChart 3.0.x is not served by any registry).
package com.github.mikephil.charting.components;

public class ComponentBase {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
