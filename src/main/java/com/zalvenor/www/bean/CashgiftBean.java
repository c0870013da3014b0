/*
 * Holds one read-only String, img, null unless it is filled from outside the class.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class CashgiftBean implements Serializable {

	private String img;
	public String getImg() { return img; }
}
