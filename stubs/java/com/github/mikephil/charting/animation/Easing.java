// Stand-in for MPAndroidChart's animation.Easing (MPAndroidChart 3.0.x is not served by any registry).
package com.github.mikephil.charting.animation;

public class Easing {
    /**
     * Holds only EaseInOutQuad of the library's many easing options.
     */
    public enum EasingOption {EaseInOutQuad}
}
