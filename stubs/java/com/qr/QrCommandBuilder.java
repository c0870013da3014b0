// Stand-in for the QR printer SDK's com.qr.QrCommandBuilder (vendor jar no registry serves): each call
// returns its TSPL command line as bytes (GB2312), for QrBluetoothPrinter.sendCommands.
// getStatus(): 1 (ready) while the port is connected, 4 (error) otherwise; no status query is made.
package com.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class QrCommandBuilder {
    private QrBluetoothPrinter port;

    public void setPort(QrBluetoothPrinter port) {
        this.port = port;
    }

    public int getStatus() {
        return port != null && port.isConnected() ? 1 : 4;
    }

    public byte[] setPageSize(int width, int height) {
        return line("SIZE " + width + " dot," + height + " dot");
    }

    public byte[] setPageInfo(int direction, int mirror) {
        return line("DIRECTION " + direction + "," + mirror);
    }

    /** TSPL needs no start command: nothing to send. */
    public byte[] setStartCommand(boolean start) {
        return new byte[0];
    }

    /** No TSPL option is named by this call: nothing to send. */
    public byte[] setOption(boolean option) {
        return new byte[0];
    }

    public byte[] setDensity(int density) {
        return line("DENSITY " + density);
    }

    public byte[] setSpeed(int speed) {
        return line("SPEED " + speed);
    }

    public byte[] clearPage() {
        return line("CLS");
    }

    /** TSPL BITMAP: rows of 1-bit pixels, a 0 bit printing a dot. */
    public byte[] printPicture(int x, int y, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), rowBytes = (w + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = ("BITMAP " + x + "," + y + "," + rowBytes + "," + h + ",0,").getBytes(Charset.forName("GB2312"));
        out.write(head, 0, head.length);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < rowBytes; col++) {
                int bits = 0xFF;
                for (int bit = 0; bit < 8 && col * 8 + bit < w; bit++) {
                    int c = bitmap.getPixel(col * 8 + bit, row);
                    if (Color.alpha(c) > 127 && (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 < 128) {
                        bits &= ~(0x80 >> bit);
                    }
                }
                out.write(bits);
            }
        }
        out.write('\r');
        out.write('\n');
        return out.toByteArray();
    }

    /** A horizontal or vertical line as a TSPL BAR of the given width; dotted lines are drawn solid. */
    public byte[] drawLine(int x0, int y0, int x1, int y1, int width, int dotted) {
        int x = Math.min(x0, x1), y = Math.min(y0, y1);
        int w = Math.max(Math.abs(x1 - x0), width), h = Math.max(Math.abs(y1 - y0), width);
        return line("BAR " + x + "," + y + "," + w + "," + h);
    }

    public byte[] drawAlphaText(int x, int y, String font, int rotation, int xMul, int yMul, boolean alpha, int level,
                                String text) {
        return line("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMul + "," + yMul + ",\"" + text + "\"");
    }

    /** Text in a TSPL BLOCK as wide as the box, so that it wraps there. */
    public byte[] drawText(int x, int y, String font, int rotation, boolean wrap, int xMul, int yMul, int width,
                           int size, boolean bold, String text) {
        String content = "\"" + font + "\"," + rotation + "," + xMul + "," + yMul + ",\"" + text + "\"";
        return line(wrap ? "BLOCK " + x + "," + y + "," + width + "," + size * 4 + "," + content
                : "TEXT " + x + "," + y + "," + content);
    }

    /** type 0 is Code 128. */
    public byte[] drawBarcode(int x, int y, int type, int height, int readable, int rotation, int narrow, String text) {
        return line("BARCODE " + x + "," + y + ",\"" + (type == 0 ? "128" : "39") + "\"," + height + "," + readable + ","
                + rotation + "," + narrow + "," + narrow + ",\"" + text + "\"");
    }

    /** level 0..3 is the error correction L, M, Q, H. */
    public byte[] drawQrCode(int x, int y, int level, int rotation, int cell, String text) {
        return line("QRCODE " + x + "," + y + "," + "LMQH".charAt(Math.max(0, Math.min(level, 3))) + "," + cell + ",A,"
                + rotation + ",\"" + text + "\"");
    }

    public byte[] printPage(int copies) {
        return line("PRINT " + copies);
    }

    private static byte[] line(String command) {
        return (command + "\r\n").getBytes(Charset.forName("GB2312"));
    }
}
