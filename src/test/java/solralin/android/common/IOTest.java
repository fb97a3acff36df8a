/*
 * Checks IO.writeFile and IO.inputStream2File against files in a temporary folder. The copied
 * helper writes bytes to a source file, has writeFile copy them through a FileOutputStream into a
 * second file, and reads the result back. The shared Error state is reset before each test.
 */
package solralin.android.common;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Copies between files and streams: every byte arrives, and the streams handed over are closed. */
@RunWith(RobolectricTestRunner.class)
public class IOTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void noErrorPending() {
		// Error keeps state across calls, so it is reset here to keep one test's failure from
		// showing in the next.
		Error.setError(Error.SUCCESSFUL);
	}

	private byte[] copied(byte[] data) throws IOException {
		File from = folder.newFile();
		Files.write(from.toPath(), data);
		File to = folder.newFile();
		// writeFile receives the output stream and the path to read, and is expected to return
		// true after copying.
		assertTrue(IO.writeFile(new FileOutputStream(to), from.getAbsolutePath()));
		return Files.readAllBytes(to.toPath());
	}

	@Test
	public void writeFileCopiesEveryByteOfAnyFile() throws IOException {
		assertArrayEquals(new byte[0], copied(new byte[0]));

		byte[] small = new byte[300];
		for (int i = 0; i < small.length; i++) small[i] = (byte) i;
		assertArrayEquals(small, copied(small));

		// more than the 1 MB buffer, so it is copied in two chunks
		byte[] large = new byte[IO.BUFFER_IO_SIZE_1M + 1000];
		// The repeating pattern lets a chunk written in the wrong place, or written twice, show up
		// as a mismatch.
		for (int i = 0; i < large.length; i++) large[i] = (byte) (i % 251);
		assertArrayEquals(large, copied(large));
	}

	@Test
	public void inputStream2FileClosesTheStreamAlsoWhenTheFileIsMissing() {
		final boolean[] closed = {false};
		// Overrides close only to record that inputStream2File called it.
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {1, 2}) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		// The path names no file in the folder; the call is expected to return null and still
		// close the stream.
		assertNull(IO.inputStream2File(in, new File(folder.getRoot(), "missing").getAbsolutePath()));
		assertTrue(closed[0]);
	}
}
