// Stand-in for MPAndroidChart's highlight.Highlight (MPAndroidChart 3.0.x is not served by any registry);
// the code only passes null arrays of it.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
