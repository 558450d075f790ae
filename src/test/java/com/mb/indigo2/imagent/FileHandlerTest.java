/*
 * Runs FileHandler against real directories under ../../files/. writeFile creates missing parent
 * directories and appends when its flag is true. readFile, by path or by File, returns the text
 * with a trailing newline.
 */
package com.mb.indigo2.imagent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class FileHandlerTest {
	private static final String DIR = "../../files/";
	private final FileHandler fh = new FileHandler();

	@Test
	public void writesIntoNewDirectoriesAndAppends() throws Exception {
		String path = DIR + "a/b/f.txt";
		fh.writeFile("one", path);
		fh.writeFile("two", path, true);
		assertEquals("onetwo\n", fh.readFile(path));
		assertEquals("onetwo\n", fh.readFile(new File(path)));
	}

	@Test
	public void deletesFilesOnly() throws Exception {
		fh.writeFile("x", DIR + "d/1.txt");
		fh.makeSubDirectory(DIR + "d/sub");
		// deleteAllFile removes plain files and keeps subdirectories. The asserts below expect
		// IOException from deleteFile on a missing file or a directory, from deleteAllFile on a
		// plain file, and from makeSubDirectory under a plain file.
		fh.deleteAllFile(DIR + "d");
		assertArrayEquals(new String[] { "sub" }, new File(DIR + "d").list());
		assertThrows(IOException.class, () -> fh.deleteFile(DIR + "d/1.txt"));
		assertThrows(IOException.class, () -> fh.deleteFile(DIR + "d/sub"));

		fh.writeFile("x", DIR + "d/2.txt");
		assertThrows(IOException.class, () -> fh.deleteAllFile(DIR + "d/2.txt"));
		assertThrows(IOException.class, () -> fh.makeSubDirectory(DIR + "d/2.txt/sub"));
		fh.deleteFile(DIR + "d/2.txt");
		assertArrayEquals(new String[] { "sub" }, new File(DIR + "d").list());
	}
}
