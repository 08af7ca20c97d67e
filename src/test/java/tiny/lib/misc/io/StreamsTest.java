/*
 * Tests IteratorReader, UnpackingInputStream and Utf8FileWriter through their public calls,
 * writing files only under a per-test temporary folder. The unpacking test builds a real zip in
 * memory and serves it through BlockStream, a subclass that hands out 5-byte blocks. It then
 * checks reading in order, the end-of-stream results, extraction of the first entry and the
 * truncated-archive case.
 */
package tiny.lib.misc.io;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stream and file helpers, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class StreamsTest {

	/**
	 * TemporaryFolder makes a new directory before each test and deletes it afterwards, so
	 * unpacked and written files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void iteratorReaderReadsStringsAsOneText() throws Exception {
		// The null and the empty string sit between real pieces; the expected text shows both are
		// passed over without ending the stream or adding characters.
		Reader reader = new IteratorReader(Arrays.asList("Hello", null, "", ", ", "world").iterator());
		StringBuilder text = new StringBuilder();
		// A 3-char buffer is shorter than "Hello", so the reader must return partial pieces and
		// carry the rest into later calls; the loop ends only on -1.
		char[] buf = new char[3];
		for (int n; (n = reader.read(buf, 0, buf.length)) != -1; ) text.append(buf, 0, n);
		assertEquals("Hello, world", text.toString());
	}

	/** A caller's stream whose data lives in 5-byte blocks. */
	static class BlockStream extends UnpackingInputStream {
		private final byte[] data;

		BlockStream(byte[] data) {
			this.data = data;
			dataSize = data.length;
			// With 5-byte blocks, every 7-byte read in the test below spans at least two blocks.
			blockSize = 5;
		}

		@Override
		protected int readBlock(int block, byte[] b, int startIndex, int length, int listOffset) {
			// The absolute offset is block * blockSize + startIndex, so block 2 with startIndex 3
			// reads from byte 13; listOffset is only where the bytes land in b.
			int from = block * blockSize + startIndex;
			// Clamps to the bytes left and to zero, so a request past the end of data copies
			// nothing and returns 0.
			int n = Math.max(0, Math.min(length, data.length - from));
			System.arraycopy(data, from, b, listOffset, n);
			return n;
		}
	}

	@Test
	public void unpackingStreamReadsInOrderAndUnpacksFirstEntry() throws Exception {
		byte[] payload = "payload of the first entry, long enough to cross blocks".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("lib.so"));
			out.write(payload);
			// A second entry follows, so unpack must stop at the end of the first entry instead of
			// copying the rest of the archive.
			out.putNextEntry(new ZipEntry("other"));
			out.write(1);
		}
		byte[] data = zip.toByteArray();

		BlockStream in = new BlockStream(data);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buf = new byte[7];
		// One single-byte read first leaves the stream partway into a block, so the 7-byte reads
		// that follow start at an offset inside a block.
		read.write(in.read());
		// i caps the loop at data.length iterations, so a stream that never returns -1 fails the
		// assertion instead of hanging.
		for (int n, i = 0; i < data.length && (n = in.read(buf)) != -1; i++) read.write(buf, 0, n);
		assertArrayEquals(data, read.toByteArray());
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(buf, 0, 4));

		File target = new File(tmp.getRoot(), "unpacked");
		// A new stream is needed because in is already at its end.
		assertTrue(new BlockStream(data).unpack(target));
		assertArrayEquals(payload, Files.readAllBytes(target.toPath()));

		// Blocks that stop short of dataSize, as in a truncated archive, end the stream.
		BlockStream cut = new BlockStream(Arrays.copyOf(data, 40));
		// dataSize claims the full archive while readBlock only has 40 bytes, so every block past
		// byte 40 yields 0 bytes.
		cut.dataSize = data.length;
		// A 60-byte request returns only the 40 bytes that exist.
		assertEquals(40, cut.read(new byte[60]));
		assertEquals(-1, cut.read(buf));
		assertEquals(-1, cut.read());
		assertFalse(cut.unpack(new File(tmp.getRoot(), "cut")));
	}

	@Test
	public void utf8FileWriterWritesUtf8() throws Exception {
		// Contains two- and three-byte UTF-8 characters, so the text only survives the round trip
		// if the writer encodes as UTF-8.
		String text = "Grüße, мир ✓\n";
		File file = tmp.newFile("out.txt");
		Utf8FileWriter writer = Utf8FileWriter.open(file.getPath());
		writer.write(text);
		// Closed before reading back so any buffered bytes reach the file.
		writer.close();
		assertEquals(text, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
