package com.zalvenor.www.ccflying.callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The whole body is read into one String before convert, so the full response is held in memory.
 */
public abstract class StreamCallback<T> extends ResponseCallback<T> {

    @Override
    public T parse(InputStream is) {
        return convert(readString(is));
    }

    abstract public T convert(String source);

    protected String readString(InputStream is) {

        int size = 1024 * 1024 * 2;
        byte[] buffer = new byte[size];
        int length;
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        try {
            // Reads in chunks of up to 2 MB until end of stream; an IOException is rethrown
            // unchecked so a partial body is never returned.
            while ((length = is.read(buffer)) != -1) {
                ostream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Decodes with the platform default charset.
        return ostream.toString();
    }
}
