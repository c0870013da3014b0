/*
 * Holds two int arrays, each starting as a new array of length 8; the setters store the given
 * reference as is, so callers share it.
 */
package com.yuntongxun.ecsdk.core.util;

public final class IntArrayHolder {
    private int[] primary = new int[8];
    private int[] secondary = new int[8];

    public final void setPrimary(int[] val) {
        primary = val;
    }

    public final int[] getPrimary() {
        return primary;
    }

    public final void setSecondary(int[] val) {
        secondary = val;
    }

    public final int[] getSecondary() {
        return secondary;
    }
}
