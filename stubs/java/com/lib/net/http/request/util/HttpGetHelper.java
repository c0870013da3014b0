// Stand-in for com.lib.net.http.request.util.HttpGetHelper (not served by any registry): an HTTP GET
// with HttpURLConnection off the main thread; the body goes to the handler as message 1530101
// (obj = body text), the code the caller's handler reads. A failed request sends nothing.
package com.lib.net.http.request.util;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetHelper {
    private static final HttpGetHelper INSTANCE = new HttpGetHelper();

    public static HttpGetHelper getInstance() {
        return INSTANCE;
    }

    public void get(final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(1530101, body.toString("UTF-8")));
                } catch (Exception e) {
                    Log.w("HttpGetHelper", "GET " + url + " failed", e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
