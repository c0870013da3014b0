// Stand-in for the QR printer SDK's com.qr.printer.QrPrinter (vendor jar no registry serves): connects
// to the named Bluetooth device and prints with the CPCL calls of com.qr.cpcl.QrPrinter.
package com.qr.printer;

public class QrPrinter extends com.qr.cpcl.QrPrinter {
    public boolean connect(String name, String mac) {
        return open(mac);
    }

    public void disconnect() {
        close();
    }
}
