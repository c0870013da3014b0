// Stand-in for MPAndroidChart's highlight.Highlight under the obfuscated name the code uses (e.d) (MPAndroidChart 3.0.x is not served by any registry);
// the code only passes null arrays of it.
package com.github.mikephil.charting.e;

public class d {
}
