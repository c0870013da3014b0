/*
 * Holds cost, id, pay_state, send_time and time as Strings and a fastjson JSONArray,
 * logistic_code. pay_state is text. The setter stores the array without copying it, so changes to
 * it show through the getter. It is Serializable, so it can travel in an Intent extra or Bundle.
 */
package com.zalvenor.www.bean;

import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;

public class DetailBean implements Serializable {

	private String cost;
	private String id;
	private JSONArray logistic_code;
	private String pay_state;
	private String send_time;
	private String time;

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JSONArray getLogistic_code() {
		return logistic_code;
	}

	public void setLogistic_code(JSONArray logistic_code) {
		this.logistic_code = logistic_code;
	}

	public String getPay_state() {
		return pay_state;
	}

	public void setPay_state(String pay_state) {
		this.pay_state = pay_state;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
