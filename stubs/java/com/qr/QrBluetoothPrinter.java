// Stand-in for the QR printer SDK's com.qr.QrBluetoothPrinter (vendor jar no registry serves): the
// Bluetooth port of the TSPL printers; what is written goes to the RFCOMM socket (the port code of
// com.qr.a.a_2), or to android.util.Log while not connected.
package com.qr;

import com.qr.a.a_2;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class QrBluetoothPrinter extends a_2 {
    public boolean connect(String mac) {
        return open(mac);
    }

    public void disconnect() {
        close();
    }

    public void write(String data) {
        send(data.getBytes(Charset.forName("GB2312")));
    }

    public void sendCommands(ArrayList<byte[]> commands) {
        for (byte[] command : commands) {
            send(command);
        }
    }

    boolean isConnected() {
        return opened();
    }
}
