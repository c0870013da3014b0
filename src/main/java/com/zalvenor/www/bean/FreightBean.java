/*
 * Stores one carrier's freight settings: an id, the carrier code and name, and two template id and
 * name pairs, one for the plain template and one for the transfer template. Every value is a
 * string that the accessors pass through unchanged.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class FreightBean implements Serializable{

	/**
	 * A pinned serial version keeps serialized copies readable while the fields stay the same.
	 */
	private static final long serialVersionUID = -8126850125144411024L;
	
	private String id;
	private String shipper_code;
	private String shipper_name;
	private String tpl_name;
	private String tpl_id;
	/**
	 * Nothing ties a template id to its name, so callers must update both together to keep them
	 * describing the same template.
	 */
	private String transfer_tpl_id;
	private String transfer_tpl_name;

	public String getTransfer_tpl_id() {
		return transfer_tpl_id;
	}

	public void setTransfer_tpl_id(String transfer_tpl_id) {
		this.transfer_tpl_id = transfer_tpl_id;
	}

	public String getTransfer_tpl_name() {
		return transfer_tpl_name;
	}

	public void setTransfer_tpl_name(String transfer_tpl_name) {
		this.transfer_tpl_name = transfer_tpl_name;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getShipper_code() {
		return shipper_code;
	}
	public void setShipper_code(String shipper_code) {
		this.shipper_code = shipper_code;
	}
	public String getShipper_name() {
		return shipper_name;
	}
	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}
	public String getTpl_name() {
		return tpl_name;
	}
	public void setTpl_name(String tpl_name) {
		this.tpl_name = tpl_name;
	}
	public String getTpl_id() {
		return tpl_id;
	}
	public void setTpl_id(String tpl_id) {
		this.tpl_id = tpl_id;
	}
	

}
