// Stand-in for MPAndroidChart's components.Description (MPAndroidChart 3.0.x is not served by any registry): no text is set by the code, so it draws nothing.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
