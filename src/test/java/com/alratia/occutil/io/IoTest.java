/*
 * Exercises the io helpers against a per-test temporary folder. ZIPUtil round-trips a folder tree
 * and a file list, Language loads a locale properties file, and WinUtil runs commands and resets
 * the print spooler. The write and read helpers keep every file in UTF-8, so the asserted text
 * compares exactly. Two tests count the entries in /proc/self/fd before and after twenty repeated
 * calls, so they need Linux and fail if each call leaves a descriptor open. The spooler test takes
 * its folders from the CMD_DRIVE_C and NET_SERVICES_DIR environment variables, which must be set
 * before it runs.
 */
package com.alratia.occutil.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Files, languages and Windows helpers: ZIPUtil, Language and WinUtil (on the stand-ins in stubs/bin). */
public class IoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates any missing parent folders first, so a nested path such as "src/docs/sub/b.txt"
	 * works in one call; the file is returned so callers can chain getParentFile.
	 */
	private File write(String path, String text) throws Exception {
		File f = new File(folder.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void zipAndUnzipFoldersAndFiles() throws Exception {
		// The folder handed to zip is docs itself, and the unzip checks expect its name kept as
		// the top entry: out/docs/a.txt, not out/a.txt.
		File dir = write("src/docs/a.txt", "甲").getParentFile();
		write("src/docs/sub/b.txt", "乙");
		String zip = new File(folder.getRoot(), "docs.zip").getPath();
		assertTrue(ZIPUtil.zip(zip, dir));
		assertTrue(ZIPUtil.unzip(zip, new File(folder.getRoot(), "out").getPath()));
		assertEquals("甲", read(new File(folder.getRoot(), "out/docs/a.txt")));
		assertEquals("乙", read(new File(folder.getRoot(), "out/docs/sub/b.txt")));

		// A list of loose files is stored flat by name, so d.txt lands straight under out2.
		String list = new File(folder.getRoot(), "list.zip").getPath();
		assertTrue(ZIPUtil.zip(list, Arrays.asList(write("c.txt", "丙"), write("d.txt", "丁"))));
		assertTrue(ZIPUtil.unzip(list, new File(folder.getRoot(), "out2").getPath()));
		assertEquals("丁", read(new File(folder.getRoot(), "out2/d.txt")));
		// Two files both named c.txt, from different folders, would become one entry name, and zip
		// is expected to report false for that list.
		assertFalse(ZIPUtil.zip(list, Arrays.asList(write("e/c.txt", "戊"), write("f/c.txt", "己"))));

		// Built by hand because the entry "../escaped.txt" points one level above the target;
		// unzip must still succeed and write kept.txt, but nothing may appear in the temporary
		// root.
		String evil = new File(folder.getRoot(), "evil.zip").getPath();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write(1);
			out.putNextEntry(new ZipEntry("kept.txt"));
			out.write(2);
		}
		assertTrue(ZIPUtil.unzip(evil, new File(folder.getRoot(), "out3").getPath()));
		assertTrue(new File(folder.getRoot(), "out3/kept.txt").isFile());
		assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
		// A zip path that does not exist gives false rather than an exception.
		assertFalse(ZIPUtil.unzip(new File(folder.getRoot(), "none.zip").getPath(), folder.getRoot().getPath()));
	}

	@Test
	public void languageReadsTheLocaleFile() throws Exception {
		// The trailing slash is needed because the locale file name is appended directly to
		// APPFILE_PATH.
		Language.APPFILE_PATH = folder.getRoot().getPath() + "/";
		write("LANG_" + Locale.getDefault() + ".properties", "title=Export\n");
		// Constructing a Language loads the table that the static srcStr reads; a key not in the
		// file comes back unchanged.
		new Language(1);
		assertEquals("Export", Language.srcStr("title"));
		assertEquals("missing.key", Language.srcStr("missing.key"));
		// Twenty lookups of a missing key may add at most four open descriptors, which catches a
		// file that is reopened on every lookup and never closed.
		int open = openFiles();
		for (int i = 0; i < 20; i++) {
			Language.srcStr("missing.key");
		}
		assertTrue(openFiles() < open + 5);

		// This file goes into the working directory's language folder, not the temporary one. It
		// is written in GB2312, so SetLocaleName must decode it in that charset to produce the
		// asserted title.
		File zh = new File("language/LANG_zh_CN.properties");
		zh.getParentFile().mkdirs();
		Files.write(zh.toPath(), "title=导出\n".getBytes(Charset.forName("GB2312")));
		new Language().SetLocaleName("zh_CN");
		assertEquals("导出", Language.srcStr("title"));
	}

	/**
	 * Counts this process's open descriptors; list() returns null where /proc is absent.
	 */
	private static int openFiles() {
		return new File("/proc/self/fd").list().length;
	}

	@Test(timeout = 60000)
	public void winUtilRunsCommands() throws Exception {
		// The single-string form ends each output line with CRLF, while the argument-array form
		// below keeps the plain newline that sh prints.
		assertEquals("你好\r\n", WinUtil.exeCmd("echo 你好").toString());
		// The second argument sets the working directory, which pwd echoes and which is compared
		// in canonical form.
		assertEquals(folder.getRoot().getCanonicalPath() + "\r\n", WinUtil.exeCmd("pwd", folder.getRoot()).toString());
		assertEquals("a\nb\n", WinUtil.exeCmd("sh", "-c", "echo a; echo b").toString());
		// 300000 bytes go to stderr before the echo, so exeCmd has to drain stderr or the child
		// blocks on a full pipe; the 60-second timeout turns such a hang into a failure. Only
		// stdout appears in the result.
		assertEquals("done\n", WinUtil.exeCmd("sh", "-c", "head -c 300000 /dev/zero | tr '\\0' x >&2; echo done").toString());
		int open = openFiles();
		for (int i = 0; i < 20; i++) {
			WinUtil.exeCmd("true");
		}
		assertTrue(openFiles() < open + 5);
		// The run path is expected to end at the class's package folder, with a trailing slash.
		assertTrue(WinUtil.getClassRunPath(WinUtil.class).endsWith("/com/alratia/occutil/io/"));
		File started = new File(folder.getRoot(), "started"), async = new File(folder.getRoot(), "async");
		// The no-return form yields an empty result even though touch runs; the async call returns
		// before its command finishes, so the loop polls up to 100 times at 50 ms, about five
		// seconds.
		assertEquals("", WinUtil.exeCmdNoReturn("touch " + started).toString());
		WinUtil.asyncExeCmd("touch", async.getPath());
		for (int i = 0; i < 100 && !(started.exists() && async.exists()); i++) {
			Thread.sleep(50);
		}
		assertTrue(started.exists() && async.exists());
		assertFalse(WinUtil.isRunInIDE(WinUtil.class));
	}

	@Test
	public void clearPrintJobRestartsTheSpoolerAndEmptiesItsFolder() throws Exception {
		// The spool folder gets one .SPL and one .SHD file, and the state file is deleted first,
		// so a STARTED read afterwards can only come from clearPtintJob.
		File spool = new File(System.getenv("CMD_DRIVE_C"), "WINDOWS/system32/spool/PRINTERS");
		spool.mkdirs();
		Files.write(new File(spool, "00001.SPL").toPath(), new byte[] { 1 });
		Files.write(new File(spool, "00001.SHD").toPath(), new byte[] { 2 });
		File state = new File(System.getenv("NET_SERVICES_DIR"), "SPOOLER");
		state.delete();
		WinUtil.clearPtintJob();
		assertEquals(0, spool.list().length);
		assertEquals("STARTED", read(state).trim());
	}
}
