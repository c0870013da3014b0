// Stand-in for the QR printer SDK's com.qr.QrBluetoothPrinter (vendor jar no registry serves): the
// Bluetooth port of the TSPL printers; what is written goes to the RFCOMM socket (the port code of
// com.qr.cpcl.QrPrinter), or to android.util.Log while not connected.
package com.qr;

import com.qr.cpcl.QrPrinter;

import java.util.ArrayList;

public class QrBluetoothPrinter extends QrPrinter {
    public boolean connect(String mac) {
        return open(mac);
    }

    public void disconnect() {
        close();
    }

    public void sendCommands(ArrayList<byte[]> commands) {
        for (byte[] command : commands) {
            send(command);
        }
    }
}
