/*
 * Groups a titled list of QrBean entries, each carrying a loaded Drawable alongside strings for
 * img, name, note and print. Neither class implements Serializable, so unlike the neighbouring
 * beans these cannot go through Java serialization, and the Drawable field would block it anyway.
 */
package com.zalvenor.www.bean;

import android.graphics.drawable.Drawable;
import java.util.List;

public class QrCodeBean {

	private List<QrBean> data;
	private String title;

	public List<QrBean> getData() {
		return data;
	}

	public void setData(List<QrBean> data) {
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Static, so entries can be created without an outer QrCodeBean instance.
	 */
	public static class QrBean {

		private Drawable drawable;
		private String img;
		private String name;
		private String note;
		private String print;

		public Drawable getDrawable() {
			return drawable;
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public String getPrint() {
			return print;
		}

		public void setPrint(String print) {
			this.print = print;
		}
	}
}
