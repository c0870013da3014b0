/*
 * Pairs a cancellation reason with a selected flag, so a list of reasons can track which ones are
 * checked.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class CancleReason implements Serializable {
    private String reson; //原因
    private boolean check; // 是否已经选中

    public CancleReason(String reson, boolean check) {
        this.reson = reson;
        this.check = check;
    }

    public String getReson() {
        return reson;
    }

    public void setReson(String reson) {
        this.reson = reson;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * The flag is mutable so a selection can be toggled in place without rebuilding the object.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }
}
