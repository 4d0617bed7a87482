/*
 * Tests the collection and config helpers through their public calls: converting string arrays,
 * sorting row lists in place by one column, and reading and writing properties and INI files. The
 * sort tests put the values under test in one column, sort, then read that column back, covering
 * nulls, mixed number types, extremes and 20000 rows. The config tests work in a JUnit
 * TemporaryFolder and check what the objects return and what lands on disk, including after close
 * and when a directory blocks a path.
 */
package com.alratia.occutil.collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The collection and config helpers: ArrayUtil, SortObjectArray, SortVector, ConfigFile, ConfigIniFile. */
public class CollectionTest {
	/**
	 * INI files are written and read back in GBK.
	 */
	private static final Charset GBK = Charset.forName("GBK");
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void arrayUtilConvertsStrings() {
		assertArrayEquals(new Integer[] { 1, -2 }, ArrayUtil.changeString2Integer(new String[] { "1", "-2" }));
		// 9000000000 is beyond int range, so the long conversion must not pass through int.
		assertArrayEquals(new Long[] { 9000000000L }, ArrayUtil.changeString2Long(new String[] { "9000000000" }));
	}

	/**
	 * Column 0 is the same in every row, so only column 1 can decide the order.
	 */
	private static List<Object[]> objectRows(Object... column) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object o : column) {
			rows.add(new Object[] { "x", o });
		}
		return rows;
	}

	private static List<Object> column(List<Object[]> rows) {
		List<Object> out = new ArrayList<Object>();
		for (Object[] r : rows) {
			out.add(r[1]);
		}
		return out;
	}

	@Test
	public void sortObjectArrayByColumn() {
		List<Object[]> rows = objectRows(5, 3, 9, 3, 1);
		new SortObjectArray(rows).sort(1, true);
		assertEquals(Arrays.asList(1, 3, 3, 5, 9), column(rows));
		new SortObjectArray(rows).sort(1, false);
		assertEquals(Arrays.asList(9, 5, 3, 3, 1), column(rows));
		rows = objectRows("banana", "Apple", "cherry");
		new SortObjectArray(rows).sort(1, true);
		assertEquals(Arrays.asList("Apple", "banana", "cherry"), column(rows));
		rows = objectRows(new Date(3000), new Date(1000), new Date(2000));
		new SortObjectArray(rows).sort(1, false);
		assertEquals(Arrays.asList(new Date(3000), new Date(2000), new Date(1000)), column(rows));
		// Sorting by int subtraction would wrap here: MAX_VALUE minus MIN_VALUE is -1.
		rows = objectRows(Integer.MAX_VALUE, -2, Integer.MIN_VALUE);
		new SortObjectArray(rows).sort(1, true);
		assertEquals(Arrays.asList(Integer.MIN_VALUE, -2, Integer.MAX_VALUE), column(rows));
		// Descending puts null first and ascending puts it last, so null sorts as the largest
		// value.
		rows = objectRows(30L, null, 10L, 20L);
		new SortObjectArray(rows).sort(1, false);
		assertEquals(Arrays.asList(null, 30L, 20L, 10L), column(rows));
		// Double and BigDecimal in one column compare by numeric value: -1.0, 0.5, 2.5.
		rows = objectRows(2.5, new java.math.BigDecimal("0.5"), null, -1.0);
		new SortObjectArray(rows).sort(1, true);
		assertEquals(Arrays.asList(-1.0, new java.math.BigDecimal("0.5"), 2.5, null), column(rows));
		rows = objectRows();
		// With 20000 rows in ascending order, a descending sort must put 19999 first and 0 last.
		for (int i = 0; i < 20000; i++) {
			rows.add(new Object[] { "x", i });
		}
		new SortObjectArray(rows).sort(1, false);
		assertEquals(19999, rows.get(0)[1]);
		assertEquals(0, rows.get(19999)[1]);
	}

	private static List<List> listRows(Object... column) {
		List<List> rows = new ArrayList<List>();
		for (Object o : column) {
			rows.add(new ArrayList<Object>(Arrays.asList("x", o)));
		}
		return rows;
	}

	private static List<Object> listColumn(List<? extends List> rows) {
		List<Object> out = new ArrayList<Object>();
		for (List r : rows) {
			out.add(r.get(1));
		}
		return out;
	}

	@Test
	public void sortVectorTypesAndNulls() {
		// Each row of ascending is one column to sort ascending, and the matching row of sorted is
		// the expected result, with null last.
		Object[][] ascending = { { 3, null, 1, 2 }, { 2.5, -1.0, null, 0.5 }, { 30L, 10L, 20L }, { 1.5f, 0.5f },
				{ "b", "A", null, "c" }, { new Date(20), new Date(10) } };
		Object[][] sorted = { { 1, 2, 3, null }, { -1.0, 0.5, 2.5, null }, { 10L, 20L, 30L }, { 0.5f, 1.5f },
				{ "A", "b", "c", null }, { new Date(10), new Date(20) } };
		for (int i = 0; i < ascending.length; i++) {
			List<List> rows = listRows(ascending[i]);
			new SortVector(rows).sort(1, true);
			assertEquals(Arrays.asList(sorted[i]), listColumn(rows));
		}
		List<List> rows = listRows(2, null, 3, 1);
		new SortVector(rows).sort(1, false);
		assertEquals(Arrays.asList(null, 3, 2, 1), listColumn(rows));
		rows = listRows(Integer.MAX_VALUE, -2, Integer.MIN_VALUE, Long.MAX_VALUE, -2L, Long.MIN_VALUE);
		// Int and long values are sorted in separate subList views, so each sort sees one number
		// type while the rows still move in place in the full list.
		new SortVector(rows.subList(3, 6)).sort(1, true);
		new SortVector(rows.subList(0, 3)).sort(1, true);
		assertEquals(Arrays.asList(Integer.MIN_VALUE, -2, Integer.MAX_VALUE, Long.MIN_VALUE, -2L, Long.MAX_VALUE),
				listColumn(rows));
		rows = listRows();
		for (int i = 0; i < 20000; i++) {
			rows.add(new ArrayList<Object>(Arrays.asList("x", i)));
		}
		new SortVector(rows).sort(1, false);
		assertEquals(Arrays.asList(19999, 0), Arrays.asList(rows.get(0).get(1), rows.get(19999).get(1)));

		// sortVector keys on column 0; the expected order is case-insensitive, so C falls between
		// b and a.
		Vector<Vector> vector = new Vector<Vector>();
		for (Object o : new Object[] { "b", null, "C", "a" }) {
			vector.add(new Vector<Object>(Arrays.asList(o)));
		}
		new SortVector(vector).sortVector(0, false);
		assertEquals(Arrays.asList(null, "C", "b", "a"), listColumn2(vector));
		new SortVector(vector).sortVector(0, true);
		assertEquals(Arrays.asList("a", "b", "C", null), listColumn2(vector));
	}

	private static List<Object> listColumn2(Vector<Vector> v) {
		List<Object> out = new ArrayList<Object>();
		for (Vector r : v) {
			out.add(r.get(0));
		}
		return out;
	}

	@Test
	public void configFileDefaultsAndTypedGetters() throws Exception {
		// The sub folder does not exist yet, so ConfigFile must create it.
		String path = new File(folder.getRoot(), "sub/app.properties").getPath();
		ConfigFile cf = new ConfigFile(path);
		// A getter with a default returns it for a missing key, and the reopen below shows it was
		// also saved.
		assertEquals("甲", cf.getConfiguration("name", "甲"));
		assertNull(cf.getConfiguration("missing"));
		assertEquals(8, cf.getInteger("port", 8));
		// x9 is stored as given, but getInteger cannot parse it and falls back to 8.
		assertTrue(cf.setConfiguration("port", "x9"));
		assertEquals(8, cf.getInteger("port", 8));
		assertEquals(5L, cf.getLong("big", 5L));
		assertTrue(cf.getBoolean("on", true));
		assertEquals(1.5f, cf.getFloat("ratio", 1.5f), 0f);
		cf.close();
		// After close, reads return an empty string and writes return false.
		assertEquals("", cf.getConfiguration("name"));
		assertFalse(cf.setConfiguration("name", "乙"));

		ConfigFile again = new ConfigFile(path);
		assertEquals("甲", again.getConfiguration("name"));
		assertEquals("x9", again.getConfiguration("port"));
		// The default 5L was saved as the string 5.
		assertEquals("5", again.getConfiguration("big"));
		// A directory now stands at the file's path, so writing fails and setConfiguration returns
		// false instead of throwing.
		assertTrue(new File(path).delete() && new File(path).mkdir());
		assertFalse(again.setConfiguration("name", "丙"));
		again.close();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), GBK);
	}

	@Test
	public void configIniFileSectionsNotesAndRecovery() throws Exception {
		String path = new File(folder.getRoot(), "app.ini").getPath();
		// A value may carry a note after ;//, which getConfiguration leaves out.
		Files.write(new File(path).toPath(), "[数据库]\r\nhost=127.0.0.1;//主机\r\n[其他]\r\nk=v\r\n".getBytes(GBK));
		ConfigIniFile ini = new ConfigIniFile(path);
		assertEquals("127.0.0.1", ini.getConfiguration("数据库", "host", "x"));
		assertEquals("3306", ini.getConfiguration("数据库", "port", "3306", "端口"));
		// A missing key with a default and a note is written at the end of its own section, before
		// the next header.
		assertTrue(read(path).contains("[数据库]\r\nhost=127.0.0.1;//主机\r\nport=3306;//端口\r\n[其他]"));

		assertTrue(ini.setConfiguration("数据库", "host", "10.0.0.1"));
		// Changing the value keeps its note.
		assertTrue(read(path).contains("host=10.0.0.1;//主机"));
		assertTrue(ini.setConfiguration("新段", "a", "1", "说明"));
		assertEquals("1", ini.getConfiguration("新段", "a", "0"));

		// These names test exact matching: 其他二 begins with 其他, and v1x0 would match v1.0 if the
		// dot acted as a regex wildcard; deleting 其他 must leave 其他二 alone, and a=b must keep its
		// equals sign.
		assertTrue(ini.setConfiguration("其他二", "url", "a=b"));
		assertTrue(ini.setConfiguration("v1x0", "k", "2"));
		assertTrue(ini.setConfiguration("v1.0", "k", "1"));
		assertEquals("1", ini.getConfiguration("v1.0", "k", "0"));
		ini.delSection("其他");
		HashMap<String, HashMap<String, String>> map = ConfigIniFile.getIniMap(path);
		assertFalse(map.containsKey("其他"));
		assertEquals("3306", map.get("数据库").get("port"));
		assertEquals("1", map.get("新段").get("a"));
		assertEquals("a=b", map.get("其他二").get("url"));
		assertEquals("2", map.get("v1x0").get("k"));
		// A directory at path plus temp blocks the file the save is written through, so
		// setConfiguration throws IOException and the INI file keeps 1.
		assertTrue(new File(path + "temp").mkdir());
		try {
			ini.setConfiguration("新段", "a", "2");
			fail("the temp file can't be written");
		} catch (java.io.IOException expected) {
		}
		assertEquals("1", ConfigIniFile.getIniMap(path).get("新段").get("a"));
		assertTrue(new File(path + "temp").delete());

		// With the INI moved to path plus temp, a read still returns the saved host, and
		// afterwards a file exists again at path.
		File lost = new File(path);
		assertTrue(lost.renameTo(new File(path + "temp")));
		assertEquals("10.0.0.1", ini.getConfiguration("数据库", "host", "x"));
		assertTrue(lost.exists());
	}
}
