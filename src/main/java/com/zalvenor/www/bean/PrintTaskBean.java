/*
 * Holds a print task: an id, an unparsed text payload in printjson, an int printstatus that reads
 * 0 until set, and a time string, all through plain accessors.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class PrintTaskBean implements Serializable {
    /**
     * This fixed ID lets serialized tasks load again after compatible field changes. Changing it
     * makes older serialized instances unreadable.
     */
    private static final long serialVersionUID = 283415028826204803L;
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    private String printid;
    private String printjson;
    private int printstatus;

    public String getPrintid() {
        return printid;
    }

    public void setPrintid(String printid) {
        this.printid = printid;
    }

    public String getPrintjson() {
        return printjson;
    }

    public void setPrintjson(String printjson) {
        this.printjson = printjson;
    }

    public int getPrintstatus() {
        return printstatus;
    }

    public void setPrintstatus(int printstatus) {
        this.printstatus = printstatus;
    }

}
