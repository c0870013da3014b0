/*
 * Describes one tracking-query result: a success flag, tracking number, carrier code, numeric
 * state and failure reason, plus a carrier name, image, text and time used for display. Fields are
 * declared among their accessors, and declaration order has no effect on behavior. The setters for
 * the capitalized fields assign without this because their parameter names differ in case.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class HistoryBean implements Serializable {

    /**
     * This is a primitive that defaults to false, so a bean that was never filled reads as a
     * failed query.
     */
    private boolean Success;
    private String LogisticCode;
    private String ShipperCode;
    /**
     * This is a primitive int, so it reads 0 when never set, and callers cannot tell an unset
     * state from an explicit 0.
     */
    private int State;

    public String getShipper_status() {
        return shipper_status;
    }

    public void setShipper_status(String shipper_status) {
        this.shipper_status = shipper_status;
    }

    private String shipper_status; // 被返回的类型
    /**
     * The reason text is stored as given and is not interpreted here.
     */
    private String Reason;
    private String EstimatedDeliveryTime;

    public String getEstimatedDeliveryTime() {
        return EstimatedDeliveryTime;
    }

    public void setEstimatedDeliveryTime(String estimatedDeliveryTime) {
        EstimatedDeliveryTime = estimatedDeliveryTime;
    }

    public String getLogisticCode() {
        return LogisticCode;
    }

    public void setLogisticCode(String logisticCode) {
        LogisticCode = logisticCode;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getShipperCode() {
        return ShipperCode;
    }

    public void setShipperCode(String shipperCode) {
        ShipperCode = shipperCode;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    private String shipper_name;

    public String getShipper_name() {
        return shipper_name;
    }

    public void setShipper_name(String shipper_name) {
        this.shipper_name = shipper_name;
    }

    private String shipper_img;

    public String getShipper_img() {
        return shipper_img;
    }

    public void setShipper_img(String shipper_img) {
        this.shipper_img = shipper_img;
    }

    /**
     * The text and time of one step are plain strings; no parsing or formatting is applied to them
     * here.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
