/*
 * Checks FileBackupUtil copying data.csv from a temporary source directory: timestamped plain
 * copies, numbered zip generations, a backslash target path with a set name and source deletion,
 * and how a missing source is reported.
 */
package melrarex.common.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class FileBackupUtilTest {
	/**
	 * Only source path, file name and target path are set; each test changes the rest.
	 */
	static FileBackupUtil backup(File from, File to) {
		FileBackupUtil util = new FileBackupUtil();
		util.setFromPath(from.toString());
		util.setFromFileName("data.csv");
		util.setToPath(to.toString());
		return util;
	}

	static File source(String content) throws Exception {
		File dir = Files.createTempDirectory("from").toFile();
		Files.writeString(new File(dir, "data.csv").toPath(), content);
		return dir;
	}

	static String[] names(File dir) {
		// Sorted because File.list gives no order.
		String[] names = dir.list();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void plainCopyWithTimestamp() throws Exception {
		File from = source("a,b\n");
		File to = Files.createTempDirectory("to").toFile();
		FileBackupUtil util = backup(from, to);
		util.setCompression(FileBackupUtil.COMPRESSION_NONE);
		assertEquals(FileBackupUtil.SUCCESS, util.backUp());
		String[] names = names(to);
		assertEquals(1, names.length);
		// With only compression changed, the default name addition puts a 14-digit timestamp
		// before the extension.
		assertTrue(names[0], names[0].matches("data\\.\\d{14}\\.csv"));
		assertEquals("a,b\n", Files.readString(new File(to, names[0]).toPath()));
	}

	@Test
	public void zippedGenerationsKeepTheNewest() throws Exception {
		File from = source("x");
		File to = Files.createTempDirectory("to").toFile();
		// Compression is left at its default, which writes zips.
		for (int i = 0; i < 4; i++) {
			FileBackupUtil util = backup(from, to);
			util.setFilenameAddition(FileBackupUtil.FILENAME_KEEP_ORIGINAL);
			util.setGeneration(2);
			assertEquals(FileBackupUtil.SUCCESS, util.backUp());
		}
		// After four runs with generation 2 only data.2, 3 and 4 remain, so the first zip was
		// removed.
		assertArrayEquals(new String[] {"data.2.zip", "data.3.zip", "data.4.zip"}, names(to));
		ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(to, "data.4.zip")));
		ZipEntry entry = zip.getNextEntry();
		// The zip entry keeps the source's name and content.
		assertEquals("data.csv", entry.getName());
		assertEquals("x", new String(zip.readAllBytes(), "UTF-8"));
		zip.close();
	}

	@Test
	public void backslashPathsAndSourceDeletedAfter() throws Exception {
		File from = source("y");
		File to = Files.createTempDirectory("to").toFile();
		new File(to, "sub").mkdir();
		FileBackupUtil util = backup(from, to);
		// A backslash separator in the target path still reaches to/sub, and SET_FILENAME writes
		// under the given name copy.csv.
		util.setToPath(to + "\\sub");
		util.setToFileName("copy.csv");
		util.setFilenameAddition(FileBackupUtil.FILENAME_SET_FILENAME);
		util.setCompression(FileBackupUtil.COMPRESSION_NONE);
		util.setAfterProcessToFromfile(FileBackupUtil.AFTERPROCESS_TO_FROMFILE_DELETE);
		assertEquals(FileBackupUtil.SUCCESS, util.backUp());
		assertEquals("y", Files.readString(new File(to, "sub/copy.csv").toPath()));
		assertFalse(new File(from, "data.csv").exists());
	}

	@Test
	public void missingSourceThrowsOrFailsAsSet() throws Exception {
		File empty = Files.createTempDirectory("from").toFile();
		FileBackupUtil util = backup(empty, empty);
		try {
			// By default a missing source throws FileNotFoundException; EXISTS_NO_REACTION turns
			// that into a FAILED result.
			util.backUp();
			fail();
		} catch (FileNotFoundException expected) {
		}
		util.setActionOfNotExist(FileBackupUtil.EXISTS_NO_REACTION);
		assertEquals(FileBackupUtil.FAILED, util.backUp());
	}
}
