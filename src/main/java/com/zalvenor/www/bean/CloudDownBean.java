/*
 * Holds a list of ChangeInfo entries with an int total and a String vid. All are read-only here
 * and stay at their defaults, a null list, 0 and null, unless filled from outside.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;
import java.util.List;

public class CloudDownBean implements Serializable {

	private List<ChangeInfo> data;
	private int total;
	private String vid;

	public List<ChangeInfo> getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}

	public String getVid() {
		return vid;
	}

	/**
	 * One entry: the addr, man, mobile and note Strings plus an int type that is 0 by default.
	 */
	public static class ChangeInfo implements Serializable {

		private String addr;
		private String man;
		private String mobile;
		private String note;
		private int type;

		public String getAddr() {
			return addr;
		}

		public String getMan() {
			return man;
		}

		public String getMobile() {
			return mobile;
		}

		public String getNote() {
			return note;
		}

		public int getType() {
			return type;
		}
	}
}
