/*
 * Mutable holder pairing an integer mode with a string label, which stay 0 and null until set.
 */
package com.yuntongxun.ecsdk.core.call;

public final class CallInfo {
    private int mode;
    private String label;


    public final int getMode() {
        return this.mode;
    }

    public final void setMode(int i) {
        this.mode = i;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String str) {
        this.label = str;
    }
}
