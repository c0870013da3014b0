/*
 * Gives the ROM type by returning MediaFileUtils.getRomType() unchanged.
 */
package com.zalvenor.www.util;

/** The device's system name, as MediaFileUtils gives it. */
public class Util {

	public static CharSequence getRomType() {
		return MediaFileUtils.getRomType();
	}
}
