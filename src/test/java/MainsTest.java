/*
 * Checks two default-package classes: ZipCompressor packs a folder into a zip with entry paths
 * relative to that folder and returns false for a missing source, and Test.main prints nothing but
 * its timing line.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

public class MainsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@org.junit.Test
	public void zipCompressorPacksAFolder() throws Exception {
		new File(dir.getRoot(), "src/a").mkdirs();
		new File(dir.getRoot(), "src/a/b.txt").createNewFile();
		String zip = new File(dir.getRoot(), "out.zip").getPath();
		assertTrue(ZipCompressor.compress(zip, new File(dir.getRoot(), "src").getPath()));
		try (ZipFile z = new ZipFile(zip)) {
			assertTrue(z.getEntry("a/b.txt") != null);
		}
		assertFalse(ZipCompressor.compress(zip, new File(dir.getRoot(), "missing").getPath()));
	}

	@org.junit.Test
	public void testMainPrintsItsTiming() {
		// Restored in finally, so a main that throws doesn't leave later tests printing into the
		// buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString().matches("消耗时长为:\\d+\\s*"));
	}
}
