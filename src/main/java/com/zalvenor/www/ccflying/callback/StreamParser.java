/*
 * Parser-only base that reads the entire response body into a String and hands it to convert,
 * which builds the subclass's result type. Status errors are ignored by default.
 */
package com.zalvenor.www.ccflying.callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamParser<T> implements ResponseParser<T> {

    @Override
    public T parse(InputStream is) {
        return convert(readString(is));
    }

    abstract public T convert(String source);

    @Override
    public void onStatusError(int statusCode, String statusMsg) {

    }

    protected String readString(InputStream is) {

        // A 2 MB buffer is allocated on every call; a larger body still works, since chunks
        // accumulate in the ByteArrayOutputStream.
        int size = 1024 * 1024 * 2;
        byte[] buffer = new byte[size];
        int length;
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        try {
            // Reads until end of stream; an IOException is rethrown so partial text is never returned.
            while ((length = is.read(buffer)) != -1) {
                ostream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // toString() decodes with the platform default charset. The stream is not closed here, so
        // the caller must close it.
        return ostream.toString();
    }
}
