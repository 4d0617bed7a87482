/*
 * Runs each util helper against real inputs: reflection-keyed maps, code incrementing, nation
 * names, user and system preferences, process lookup by name, and log4j reloading when its
 * properties file changes. Each test cleans up what it creates in the preference tree, the process
 * table and the log4j setup.
 */
package com.alratia.occutil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The util helpers: ClassUtil, CodeAdd, CommonData, RegisteryEdit, ProcessUtil, Log4jInitialClass. */
public class UtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void objectIdMapCodesAndNations() {
		File a = new File("a.txt"), b = new File("dir/b.txt");
		// Keys come from each object's name property. File's getName drops the directory, so b is
		// stored under "b.txt".
		HashMap<String, Object> map = ClassUtil.getObjectIDMap(Arrays.asList(a, b), "name");
		assertSame(b, map.get("b.txt"));
		assertEquals(2, map.size());
		assertTrue(ClassUtil.getObjectIDMap(new ArrayList<Object>(), "name").isEmpty());
		// An unknown property gives an empty map rather than an error.
		assertTrue(ClassUtil.getObjectIDMap(Arrays.asList(a, b), "nickname").isEmpty());

		assertEquals("2016B1000", CodeAdd.charAdd("2016B0999"));
		assertEquals("1000", CodeAdd.charAdd("999"));
		// Letters wrap with carry, Z to A and z to a, and a full carry prepends 1.
		assertEquals("1Aa", CodeAdd.charAdd("Zz"));
		assertEquals("社A02", CodeAdd.charAdd("社A01"));
		// The carry passes over 社 and then prepends 1.
		assertEquals("1社00", CodeAdd.charAdd("社99"));
		assertEquals("20160002", CodeAdd.charAdd("20160001"));

		assertEquals("汉", CommonData.getNative("1"));
		assertEquals("基诺", CommonData.getNative("56"));
		// Only codes 1 to 56 have names. Any other code gives an empty string.
		assertEquals("", CommonData.getNative("57"));
		assertEquals("", CommonData.getNative("x"));
	}

	@Test
	public void preferenceValues() throws Exception {
		// A fresh node on each run keeps values from earlier runs out.
		String node = "occutil-test-" + System.nanoTime();
		assertNull(RegisteryEdit.readValueOfUser(node, "k"));
		RegisteryEdit.writeValueOfUser(node, "k", "用户值");
		assertEquals("用户值", RegisteryEdit.readValueOfUser(node, "k"));
		// The node is removed after each check so none is left in the preference tree.
		Preferences.userRoot().node("/" + node).removeNode();
		RegisteryEdit.writeValueOfMachine(node, "k", "系统值");
		assertEquals("系统值", RegisteryEdit.readValueOfMachine(node, "k"));
		Preferences.systemRoot().node("/" + node).removeNode();
	}

	@Test
	public void processesFoundOnTheTasklistStandIn() throws Exception {
		File copy = new File(folder.getRoot(), "occsleep");
		// A copy of sleep under a name nothing else uses, kept executable by COPY_ATTRIBUTES.
		Files.copy(new File("/bin/sleep").toPath(), copy.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		List<Process> started = new ArrayList<Process>();
		try {
			assertFalse(ProcessUtil.findProcess("occsleep"));
			started.add(new ProcessBuilder(copy.getPath(), "30").start());
			// The lookup is expected to ignore case.
			assertTrue(ProcessUtil.findProcess("OCCSLEEP"));
			assertFalse(ProcessUtil.findProcessHasTwo("occsleep"));
			started.add(new ProcessBuilder(copy.getPath(), "30").start());
			assertTrue(ProcessUtil.findProcessHasTwo("occsleep"));
		} finally {
			for (Process p : started) {
				p.destroy();
				// Waits so that no sleeper outlives the test.
				p.waitFor();
			}
		}
	}

	private static String appenderFile() {
		// Each getAllAppenders call returns a new enumeration, so the second call yields the first
		// appender.
		Object a = Logger.getRootLogger().getAllAppenders().hasMoreElements()
				? Logger.getRootLogger().getAllAppenders().nextElement() : null;
		return a instanceof FileAppender ? ((FileAppender) a).getFile() : null;
	}

	private static void config(File props, File log) throws Exception {
		String text = "log4j.rootLogger=INFO, F\nlog4j.appender.F=org.apache.log4j.FileAppender\n"
				+ "log4j.appender.F.File=" + log.getPath() + "\nlog4j.appender.F.layout=org.apache.log4j.PatternLayout\n";
		// Properties files are read as ISO-8859-1.
		Files.write(props.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void log4jIsReconfiguredWhenItsFileChanges() throws Exception {
		File props = new File(System.getProperty("user.dir") + "\\log4j.properties");
		File first = folder.newFile("first.log"), second = folder.newFile("second.log");
		try {
			config(props, first);
			Log4jInitialClass.startLog4jPropertiesThread();
			// Polls up to 100 times at 50 ms, 5 s in all, for the watcher to load the first file.
			for (int i = 0; i < 100 && !first.getPath().equals(appenderFile()); i++) {
				Thread.sleep(50);
			}
			assertEquals(first.getPath(), appenderFile());
			config(props, second);
			// The interrupt is expected to make the watcher reload the changed file without
			// waiting.
			Log4jInitialClass.thread.interrupt();
			for (int i = 0; i < 100 && !second.getPath().equals(appenderFile()); i++) {
				Thread.sleep(50);
			}
			assertEquals(second.getPath(), appenderFile());
			Logger.getLogger(UtilTest.class).info("重新配置");
			assertTrue(new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8).contains("重新配置"));
			Log4jInitialClass.stopLog4jPropertiesThread();
			Log4jInitialClass.thread.join(5000);
			// After stop, the thread must end within the 5 s join.
			assertFalse(Log4jInitialClass.thread.isAlive());
			Log4jInitialClass.startLog4jPropertiesThread();
			assertTrue(Log4jInitialClass.thread.isAlive());
			Log4jInitialClass.stopLog4jPropertiesThread();
		} finally {
			props.delete();
			// Drops the temporary file appender so later tests don't log into a deleted folder.
			LogManager.resetConfiguration();
		}
	}
}
