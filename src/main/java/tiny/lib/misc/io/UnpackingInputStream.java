/*
 * Abstract InputStream over data held in fixed-size blocks that subclasses deliver through
 * readBlock, with a cursor that stops at dataSize. readBlocks turns a byte offset into block and
 * in-block indices and gathers the bytes across block boundaries; both read overloads go through
 * it. unpack rewinds the cursor, feeds this stream to a ZipInputStream and writes the first entry
 * to a file, logging and returning false on any failure. getTempFile picks an unused file name in
 * a directory from the nanosecond clock.
 */
package tiny.lib.misc.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import tiny.lib.log.Log2;

public abstract class UnpackingInputStream extends InputStream {

    /**
     * Set by subclasses: dataSize is the total number of bytes the stream yields, blockSize is the
     * size of every block and of the copy buffer in unpack, so it must be positive because
     * readBlocks divides by it.
     */
    protected int dataSize;
    protected int blockSize;
    /**
     * Stream cursor shared by read, skip and unpack.
     */
    private int position = 0;

    public int getDataSize() {
        return dataSize;
    }

    /**
     * Repeats until a name made from System.nanoTime does not exist; the fallbacks run only if
     * that loop throws. Nothing is created on disk except by the createTempFile fallback.
     */
    @Nullable
    public static File getTempFile(File dir) {
        File file = null;

        try {
            do {
                final String filename = Long.toString(System.nanoTime());
                file = new File(dir, filename);
            } while (file.exists()); // Avoid collision

        } catch (Exception ex) {
            try {
                file = File.createTempFile("lib", ".so", dir);
            } catch (Exception e) {
                try {
                    file = new File(dir, "libnative_tmp.so");
                } catch (Exception e1) {
                    Log2.error("Assertion wtf");
                    file = null;
                }
            }
        }

        return file;
    }

    public boolean unpack(@NonNull File targetFile) {
        InputStream fis = null;
        ZipInputStream zipInputStream = null;
        OutputStream fos = null;

        try {
            ZipEntry zipEntry;

            // Rewinds so the zip reader sees the data from its first byte even if this stream was
            // read before.
            position = 0;
            fis = this;
            zipInputStream = new ZipInputStream(fis);
            fos = new FileOutputStream(targetFile);

            // Only the first entry of the archive is unpacked
            zipEntry = zipInputStream.getNextEntry();

            if (zipEntry == null)
                throw new Exception("Zip stream error");

            byte[] buffer = new byte[blockSize];

            int readed;

            // Copies the entry's bytes in blockSize chunks until the zip stream reports the
            // entry's end.
            while ((readed = zipInputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, readed);
            }

            if (targetFile == null || !targetFile.exists())
                throw new Exception("File not found");

            return true;

        } catch (Exception ex) {
            Log2.error("Error unpacking ib stream", ex);
        } finally {
            // fis is this stream itself, so close() here closes it.
            if (fis != null)
                try {
                    close();
                } catch (Exception ex) {
                    Log2.error("Error unpacking ib stream", ex);
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception ex) {
                    Log2.error("Error unpacking ib stream", ex);
                }
            if (zipInputStream != null)
                try {
                    zipInputStream.close();
                } catch (Exception ex) {
                    Log2.error("Error unpacking ib stream", ex);
                }
        }

        return false;
    }

    /**
     * Example with blockSize 4, offset 6 and length 5: startBlock 1 and startIndex 2, so the first
     * call copies 2 bytes from block 1 and the next copies 3 from block 2 starting at index 0. The
     * local position counts bytes copied into b, not the stream cursor; the loop stops early when
     * a block yields 0 and returns the total copied.
     */
    protected int readBlocks(byte[] b, int offset, int length, int listOffset) {
        int startBlock = offset / blockSize;
        int startIndex = offset - startBlock * blockSize;
        int position = 0;
        int readed;

        for (int i = startBlock; position < length; i++) {
            int l = blockSize - startIndex;
            if (l > length - position) {
                l = length - position;
            } else {
                l = blockSize - startIndex;
            }

            // position + listOffset is where in b this chunk lands, so successive blocks are laid
            // end to end after the caller's offset.
            readed = readBlock(i, b, startIndex, l, position + listOffset);

            if (readed == 0)
                break;

            position += readed;
            startIndex = 0;
        }
        return position;
    }

    /**
     * As readBlocks uses it: copy up to length bytes of block startBlock, beginning at startIndex,
     * into b at listOffset and return the count copied, with 0 meaning no more data.
     */
    protected abstract int readBlock(int startBlock, byte[] b, int startIndex, int length, int listOffset);

    @Override
    public int available() {
        return 0;
    }

    @Override
    public void mark(int readlimit) {
        // Unsupported
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() {
        // Reports end of stream once the cursor reaches dataSize, or when the blocks end before it.
        if (position + 1> dataSize) {
            return -1;
        }
        byte[] buffer = new byte[1];
        if (readBlocks(buffer, position, 1, 0) == 0) {
            return -1;
        }
        position++;
        // Masks to 0..255 so a byte such as 0xFF is not returned as -1.
        return buffer[0] & 0xFF;
    }

    public void close() throws IOException {
        super.close();
    }

    @Override
    public int read(@NonNull byte[] buffer) {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) {
        // Like read(), reports end of stream once the cursor reaches dataSize or the blocks end.
        if (position >= dataSize) {
            return -1;
        }
        // Clamps the request to the bytes left: dataSize 10, position 8 and byteCount 5 read at
        // most 2.
        int readed = readBlocks(buffer, position, Math.min(byteCount, dataSize - position), byteOffset);
        position += readed;
        // A non-empty request that copies nothing reports end of stream; a zero-length request
        // returns 0.
        return readed == 0 && byteCount > 0 ? -1 : readed;
    }

    @Override
    public void reset() throws IOException {
        throw new IOException("Unsupported operation");
    }

    @Override
    public long skip(long n) {
        // Moves the cursor by n with no clamping to dataSize and reports all n as skipped; reads
        // past dataSize then return -1.
        position += n;
        return n;
    }
}
