/*
 * Groups four static nested types that each describe a positioned element, Barcode, Img, Line and
 * Texts, holding position and size as floats. The outer class has no fields and does not implement
 * Serializable, while Barcode, Line and Texts do. Values are stored exactly as given, with no unit
 * conversion or bounds check.
 */
package com.zalvenor.www.bean;

import android.graphics.Bitmap;
import java.io.Serializable;

public class PrintBean {

	/**
	 * Static nested, so it is created without a PrintBean instance; left and top place it, width
	 * and height size it, and rotation and type are ints.
	 */
	public static class Barcode implements Serializable {

		private float height;
		private float left;
		/**
		 * An int here, while Texts keeps its rotation as a String, so Barcode.getRotation() gives
		 * a number directly and Texts.getRotation() gives text that must be parsed.
		 */
		private int rotation;
		private float top;
		private int type;
		private String value;
		private float width;

		public float getHeight() {
			return height;
		}

		public void setHeight(float height) {
			this.height = height;
		}

		public float getLeft() {
			return left;
		}

		public void setLeft(float left) {
			this.left = left;
		}

		public int getRotation() {
			return rotation;
		}

		public void setRotation(int rotation) {
			this.rotation = rotation;
		}

		public float getTop() {
			return top;
		}

		public void setTop(float top) {
			this.top = top;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public float getWidth() {
			return width;
		}

		public void setWidth(float width) {
			this.width = width;
		}
	}

	/**
	 * Does not implement Serializable, and its src is an android.graphics.Bitmap, which is not
	 * Serializable either, so adding the interface here would make serializing an Img throw
	 * NotSerializableException.
	 */
	public static class Img {

		private float left;
		private Bitmap src;
		private float top;
		private float height;
		private float width;

		public float getLeft() {
			return left;
		}

		public void setLeft(float left) {
			this.left = left;
		}

		public Bitmap getSrc() {
			return src;
		}

		public void setSrc(Bitmap src) {
			this.src = src;
		}

		public float getTop() {
			return top;
		}

		public void setTop(float top) {
			this.top = top;
		}

		public void setHeight(float height) {
			this.height = height;
		}

		public void setWidth(float width) {
			this.width = width;
		}
	}

	/**
	 * Describes a segment from (startX, startY) to (endX, endY); for example start (0, 10) and end
	 * (100, 10) gives a horizontal segment 100 units long. The vertical flag is stored separately
	 * and is never derived from the coordinates.
	 */
	public static class Line implements Serializable {

		private float endX;
		private float endY;
		private String lineType;
		private float startX;
		private float startY;
		private boolean vertical;

		public float getEndX() {
			return endX;
		}

		public void setEndX(float endX) {
			this.endX = endX;
		}

		public float getEndY() {
			return endY;
		}

		public void setEndY(float endY) {
			this.endY = endY;
		}

		public String getLineType() {
			return lineType;
		}

		public void setLineType(String lineType) {
			this.lineType = lineType;
		}

		public float getStartX() {
			return startX;
		}

		public void setStartX(float startX) {
			this.startX = startX;
		}

		public float getStartY() {
			return startY;
		}

		public void setStartY(float startY) {
			this.startY = startY;
		}

		public void setVertical(boolean vertical) {
			this.vertical = vertical;
		}
	}

	/**
	 * Places the text str in a box given by left, top, width and height, with fontSize as a float;
	 * align, valign, alpha, fontWeight, fontFamily and rotation are strings, so any of them read
	 * as numbers must be parsed first.
	 */
	public static class Texts implements Serializable {

		private String align;
		private String alpha;
		/**
		 * Primitive float, so an unset size is 0.0f rather than null.
		 */
		private float fontSize;
		private String fontWeight;
		private float height;
		private float left;
		private String rotation;
		private String str;
		private float top;
		private float width;
		private String fontFamily;
		private String valign;

		public String getAlign() {
			return align;
		}

		public void setAlign(String align) {
			this.align = align;
		}

		public String getAlpha() {
			return alpha;
		}

		public void setAlpha(String alpha) {
			this.alpha = alpha;
		}

		public float getFontSize() {
			return fontSize;
		}

		public void setFontSize(float fontSize) {
			this.fontSize = fontSize;
		}

		public String getFontWeight() {
			return fontWeight;
		}

		public void setFontWeight(String fontWeight) {
			this.fontWeight = fontWeight;
		}

		public float getHeight() {
			return height;
		}

		public void setHeight(float height) {
			this.height = height;
		}

		public float getLeft() {
			return left;
		}

		public void setLeft(float left) {
			this.left = left;
		}

		public String getRotation() {
			return rotation;
		}

		public void setRotation(String rotation) {
			this.rotation = rotation;
		}

		public String getStr() {
			return str;
		}

		public void setStr(String str) {
			this.str = str;
		}

		public float getTop() {
			return top;
		}

		public void setTop(float top) {
			this.top = top;
		}

		public float getWidth() {
			return width;
		}

		public void setWidth(float width) {
			this.width = width;
		}

		public void setFontFamily(String fontFamily) {
			this.fontFamily = fontFamily;
		}

		public void setValign(String valign) {
			this.valign = valign;
		}
	}
}
