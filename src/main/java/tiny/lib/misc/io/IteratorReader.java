/*
 * Presents the strings from an Iterator as one continuous character stream. The reader keeps the
 * current string, a cursor into it and its length; each read calls advance whenever the cursor has
 * passed the end, so empty and null strings yield no characters and are skipped. Closing drops the
 * iterator, after which every read and ready throws IOException.
 */
package tiny.lib.misc.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

public class IteratorReader extends Reader {

    @Nullable
    private Iterator<String> source;
    @Nullable
    private String current;
    private int offset;
    private int length;

    public IteratorReader(Iterator<String> source) {
        this.source = source;
    }

    private static void checkBounds(int bufferSize, int offset, int length) {
        // (offset | length) is negative when either value is, since the sign bit survives the OR;
        // comparing bufferSize - offset with length avoids overflowing offset + length.
        if ((offset | length) < 0 || offset > bufferSize || bufferSize - offset < length) {
            String message = String.format("Array out of bound: %d, %d, %d",
                    bufferSize, offset, length);
            throw new IndexOutOfBoundsException(message);
        }
    }

    @Override
    public void close() {
        source = null;
    }

    private boolean isClosed() {
        return source == null;
    }

    private void checkOpen() throws IOException {
        if (isClosed())
            throw new IOException("IteratorReader is closed");
    }

    /**
     * Resets the cursor and loads the next string, treating null as length 0; returns false once
     * the iterator is exhausted or the reader is closed, which read turns into -1.
     */
    private boolean advance() {
        if (source == null)
            return false;

        offset = 0;

        if (source.hasNext()) {
            current = source.next();
            length = current != null ? current.length() : 0;
            return true;
        } else {
            current = null;
            length = 0;
            return false;
        }
    }

    @Override
    public int read() throws IOException {
        synchronized (lock) {
            checkOpen();

            // Loops rather than advancing once so a run of empty strings is skipped until
            // characters or the end are found.
            while (offset >= length) {
                if (!advance())
                    return -1;
            }

            // Returns the char as a non-negative int (0 to 65535), so it cannot clash with the -1
            // end marker.
            return current.charAt(offset++);
        }
    }

    @Override
    public int read(@NonNull char[] buf, int offs, int len) throws IOException {
        synchronized (lock) {
            checkOpen();
            checkBounds(buf.length, offs, len);

            if (len == 0)
                return 0;

            while (offset >= length) {
                if (!advance())
                    return -1;
            }

            // A bulk read never crosses into the next string: with 3 characters left and len 10 it
            // copies 3 and returns 3, and the next call advances.
            int end = offset + len > length ? length : offset + len;

            current.getChars(offset, end, buf, offs);

            int result = end - offset;

            offset = end;

            return result;
        }
    }

    @Override
    public boolean ready() throws IOException {
        synchronized (lock) {
            checkOpen();

            // While open this always reports true, as pulling from the iterator is not treated as
            // blocking.
            return true;
        }
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
