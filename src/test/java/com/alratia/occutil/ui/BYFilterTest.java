/*
 * Checks BYFilter against a comma-separated extension list: folders pass whatever their name,
 * extensions match case-insensitively, and an optional second argument caps file size in bytes.
 */
package com.alratia.occutil.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file chooser filter: BYFilter passes folders and the listed types. */
public class BYFilterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void foldersAndListedTypesPass() throws Exception {
		BYFilter filter = new BYFilter(".xls,.xml");
		assertTrue(filter.accept(folder.newFolder("data.bin")));
		assertTrue(filter.accept(new File("报表.XLS")));
		assertTrue(filter.accept(new File("a.xml")));
		assertFalse(filter.accept(new File("a.xlsx")));
		// A bare name equal to the extension without its dot does not match, nor does a longer
		// extension such as .xlsx.
		assertFalse(filter.accept(new File("xls")));
		File big = folder.newFile("big.xml");
		java.nio.file.Files.write(big.toPath(), new byte[2048]);
		assertTrue(filter.accept(big));
		// The 2048-byte file passes with no limit, fails a 1024 limit and passes a 4096 limit.
		assertFalse(new BYFilter(".xml", 1024).accept(big));
		assertTrue(new BYFilter(".xml", 4096).accept(big));
	}
}
