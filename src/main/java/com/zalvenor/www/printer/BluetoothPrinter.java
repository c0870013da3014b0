package com.zalvenor.www.printer;

/**
 * The label printer under the names the order and print-manager screens use: helper for the port
 * (init, device.printImage), print() to send, and the state read by checkStatus as coverOpened,
 * noPaper / isNoPaper and isLabelRemain. util.BluetoothPrinter is the plain text printer of a
 * fixed address.
 */
public class BluetoothPrinter extends LabelPrinter {
	public final Port helper = port;
	public boolean coverOpened;
	public boolean noPaper;
	public boolean isNoPaper;
	/** A printed label not yet taken off; the printers asked here don't report it. */
	public boolean isLabelRemain;

	public BluetoothPrinter(PrinterType.Model model) {
		super(model);
	}

	public void print() {
		flush();
	}

	@Override
	public boolean checkStatus(int timeout) {
		boolean answered = super.checkStatus(timeout);
		coverOpened = coverOpen;
		noPaper = paperOut;
		isNoPaper = paperOut;
		return answered;
	}
}
