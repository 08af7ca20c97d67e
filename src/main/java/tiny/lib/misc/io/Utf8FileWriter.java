/*
 * Buffered writer that encodes text to a file as UTF-8. open builds the FileOutputStream, the
 * encoding writer and the buffer, and keeps the stream and writer so close can release each layer.
 * close ignores IOExceptions and nulls both references, so a second call skips those two layers.
 */
package tiny.lib.misc.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import tiny.lib.log.Log2;

public class Utf8FileWriter extends BufferedWriter {

    public static final Charset UTF8 = getUTF8Charset();

    @Nullable
    Writer writer;
    @Nullable
    OutputStream stream;

    /**
     * Built this way, stream stays null and close releases only the buffer and the given writer;
     * open is the path that also records the stream.
     */
    protected Utf8FileWriter(@NonNull Writer writer) {
        super(writer);
        this.writer = writer;
    }

    @NonNull
    public static Utf8FileWriter open (@NonNull String path) throws FileNotFoundException {
        OutputStream stream = new FileOutputStream(path);
        Writer writer = new OutputStreamWriter(stream, UTF8);
        Utf8FileWriter w = new Utf8FileWriter(writer);
        w.stream = stream;
        return w;
    }

    public void close() {
        try {
            // Closing the buffer first flushes pending text through writer before writer and
            // stream are closed.
            super.close();
        } catch (IOException ex) {
            // ignore
        }

        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ex) {
                // ignore
            }
            writer = null;
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                // ignore
            }
            stream = null;
        }
    }


    /**
     * Runs once while the class initializes; if the lookup throws UnsupportedCharsetException the
     * platform default charset is used, so the output is then not guaranteed to be UTF-8.
     */
    private static Charset getUTF8Charset() {
        Charset result;
        try {
            result = Charset.forName("utf8");
        } catch (UnsupportedCharsetException e) {
            Log2.e("Can't find UTF8 charset");
            result = Charset.defaultCharset();
        }

        return result;
    }
}
