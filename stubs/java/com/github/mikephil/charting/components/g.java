// Stand-in for MPAndroidChart's components.ComponentBase under the obfuscated name the code uses
// (components.g); g(boolean) = setEnabled. (MPAndroidChart 3.0.x is not served by any registry)
package com.github.mikephil.charting.components;

public class g {
    public boolean enabled = true;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }
}
