/*
 * Holds one logistics carrier's code and name. The setters can assign without this because their
 * lowercase parameter names differ in case from the capitalized fields.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class CompanyBean implements Serializable { //物流公司名称
    private String ShipperCode;//公司编号
    private String ShipperName;//公司名称

    public String getShipperCode() {
        return ShipperCode;
    }

    public void setShipperCode(String shipperCode) {
        ShipperCode = shipperCode;
    }

    public String getShipperName() {
        return ShipperName;
    }

    public void setShipperName(String shipperName) {
        ShipperName = shipperName;
    }

}
