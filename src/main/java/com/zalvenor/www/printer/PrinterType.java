/*
 * Wraps one nested enum of printer models; JLP352 is its only constant.
 */
package com.zalvenor.www.printer;

/**
 * Label printer models the app drives itself over Bluetooth.
 */
public class PrinterType {
	public enum Model {
		JLP352
	}
}
