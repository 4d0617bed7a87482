/*
 * Drives the Excel export dialogs as a user would, through SwingUser. Answers are queued before
 * the export call: a file picked in a chooser, a button pressed, or a cancelled chooser. done()
 * returns each message shown, as "title|text", in order. Each test then reads the written file
 * back, with POI for .xls and with dom4j for the XML spreadsheet. Files go into a temporary
 * folder, and the 60-second timeouts fail any test whose dialog is never closed.
 */
package com.alratia.occutil.io;

import static com.alratia.occutil.SwingUser.cancelChooser;
import static com.alratia.occutil.SwingUser.choose;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alratia.occutil.SwingUser;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BiConsumer;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Excel exports on the display: the export dialogs driven as a user would, their files read back. */
public class ExcelExportTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void titles() throws Exception {
		// This runs once for the class, before any dialog opens.
		SwingUser.useTitles();
	}

	private File file(String name) {
		return new File(folder.getRoot(), name);
	}

	private static HSSFWorkbook workbook(File f) throws Exception {
		try (FileInputStream in = new FileInputStream(f)) {
			// The constructor reads the whole workbook, so the stream can be closed straight away.
			return new HSSFWorkbook(in);
		}
	}

	private static HSSFSheet sheet(File f) throws Exception {
		return workbook(f).getSheetAt(0);
	}

	private static List<String> row(HSSFSheet sheet, int r) {
		List<String> out = new ArrayList<String>();
		HSSFRow row = sheet.getRow(r);
		for (short c = 0; c < row.getLastCellNum(); c++) {
			// A missing cell becomes a null entry, so column positions stay aligned.
			out.add(row.getCell(c) == null ? null : row.getCell(c).toString());
		}
		return out;
	}

	private static List<List<String>> xmlRows(File f) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		// Walks Worksheet, then Table, Row and Cell, and takes each cell's Data text.
		for (Object sheet : new SAXReader().read(f).getRootElement().elements("Worksheet")) {
			for (Object r : ((Element) sheet).element("Table").elements("Row")) {
				List<String> row = new ArrayList<String>();
				for (Object cell : ((Element) r).elements("Cell")) {
					row.add(((Element) cell).elementText("Data"));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * A mutable list, so tests can append rows or data blocks to it.
	 */
	private static List<List> rows(List... rows) {
		return new ArrayList<List>(Arrays.asList(rows));
	}

	@Test(timeout = 60000)
	public void dbToExcelXmlExportReplacesOnlyWhenConfirmed() throws Exception {
		List<Object> data = new ArrayList<Object>();
		// Rows may be Lists or Object arrays. Only as many columns as the header has are written,
		// so "不导出" is dropped and the null becomes an empty cell.
		data.add(Arrays.asList(1, "张三", null, "不导出"));
		data.add(new Object[] { 2, "李四", "备注", "不导出" });
		String[] head = { "编号", "姓名", "备注" };
		SwingUser user = new SwingUser();
		// The chosen name has no extension; with type 3 the export writes report.xml.
		user.answer(choose(file("report")), user.press("ok"));
		DBToExcel.exporData(data, head, "yyyy-MM-dd", 3);
		assertEquals(Arrays.asList("提示|导出成功！"), user.done());
		File xml = file("report.xml");
		assertEquals(Arrays.asList(Arrays.asList("编号", "姓名", "备注"), Arrays.asList("1", "张三", ""),
				Arrays.asList("2", "李四", "备注")), xmlRows(xml));

		user = new SwingUser();
		// Choosing the existing file and pressing cancel on the replace prompt shows only one
		// message and keeps all three rows.
		user.answer(choose(xml), user.press("cancel"));
		DBToExcel.exporData(data.subList(0, 1), head, "yyyy-MM-dd", 3);
		assertEquals(1, user.done().size());
		assertEquals(3, xmlRows(xml).size());
		user = new SwingUser();
		// Confirming the replacement rewrites the file with the header and one row; the success
		// message comes second.
		user.answer(choose(xml), user.press("ok"), user.press("ok"));
		DBToExcel.exporData(data.subList(0, 1), head, "yyyy-MM-dd", 3);
		assertEquals("提示|导出成功！", user.done().get(1));
		assertEquals(2, xmlRows(xml).size());

		File busy = file("busy.xml");
		// A non-empty directory sits where busy.xml would be written, and the run ends after two
		// messages.
		assertTrue(new File(busy, "inside").mkdirs());
		user = new SwingUser();
		user.answer(choose(busy), user.press("ok"), user.press("ok"));
		DBToExcel.exporData(data, head, "yyyy-MM-dd", 3);
		assertEquals(2, user.done().size());
	}

	@Test(timeout = 60000)
	public void dbToExcelXlsHasTitleHeaderAndRows() throws Exception {
		SwingUser user = new SwingUser();
		user.answer(choose(file("scores")), user.press("ok"));
		// The list holds a title row, a header row, then a list of data rows. The sheet takes the
		// title's name, and the title is merged across the two header columns (columnTo 1).
		new DBToExcel().fileExporDialog(rows(Arrays.asList("成绩表"), Arrays.asList("姓名", "分数"),
				rows(Arrays.asList("张三", 90), Arrays.asList("李四", null))));
		assertEquals(Arrays.asList("提示|数据导出成功！"), user.done());
		assertEquals("成绩表", workbook(file("scores.xls")).getSheetName(0));
		HSSFSheet sheet = sheet(file("scores.xls"));
		assertEquals("成绩表", row(sheet, 0).get(0));
		Region title = sheet.getMergedRegionAt(0);
		assertEquals(1, title.getColumnTo());
		assertEquals(Arrays.asList("姓名", "分数"), row(sheet, 1));
		assertEquals(Arrays.asList("张三", "90"), row(sheet, 2));
		assertEquals(Arrays.asList("李四", ""), row(sheet, 3));

		File old = file("OLD.XLS");
		// The existing file's upper-case ".XLS" is kept as it is, with no second ".xls" added, and
		// the file is replaced after confirmation.
		Files.write(old.toPath(), new byte[] { 1 });
		List<List> many = rows();
		// With the title and header rows, 33000 data rows end at row index 2 + 32999 = 33001.
		for (int i = 0; i < 33000; i++) {
			many.add(Arrays.asList("第" + i, i));
		}
		user = new SwingUser();
		user.answer(choose(old), user.press("ok"), user.press("ok"));
		new DBToExcel().fileExporDialog(rows(Arrays.asList("大表"), Arrays.asList("姓名", "分数"), many));
		assertEquals("提示|数据导出成功！", user.done().get(1));
		assertFalse(file("OLD.XLS.xls").exists());
		sheet = sheet(old);
		assertEquals(33001, sheet.getLastRowNum());
		assertEquals(Arrays.asList("第32999", "32999"), row(sheet, 33001));
		// Column 1 holds data and is 3000 wide, while column 5, past the data, has a different
		// width.
		assertEquals(3000, sheet.getColumnWidth((short) 1));
		assertNotEquals(3000, sheet.getColumnWidth((short) 5));
	}

	/**
	 * Template layout: a title row, an explanation row, and a header of the given number of
	 * columns.
	 */
	private static List<List> template(String explain, int columns) {
		List<String> head = new ArrayList<String>();
		for (int i = 0; i < columns; i++) {
			head.add("列" + i);
		}
		return rows(Arrays.asList("模板表"), Arrays.asList(explain), head);
	}

	private static Vector<Vector> dataRows(int width) {
		Vector<String> row = new Vector<String>();
		for (int i = 0; i < width; i++) {
			row.add("v" + i);
		}
		Vector<Vector> data = new Vector<Vector>();
		data.add(row);
		return data;
	}

	@Test(timeout = 60000)
	public void excelModelExportDialogsAndData() throws Exception {
		ExcelModelExport export = new ExcelModelExport();
		export.setDataToFile(dataRows(16));
		SwingUser user = new SwingUser();
		// Each of the two dialogs below uses one chooser answer and one ok, in this order.
		user.answer(choose(file("model")), user.press("ok"), choose(file("named.xls")), user.press("ok"));
		export.fileExporDialog(template("一；二；三", 14));
		export.fileExporDialog(template("一", 14), "学生模板");
		assertEquals(Arrays.asList("提示|模板创建成功！", "提示|学生模板创建成功！"), user.done());
		HSSFSheet sheet = sheet(file("model.xls"));
		assertEquals("模板表", row(sheet, 0).get(0));
		assertEquals("一；二；三", row(sheet, 1).get(0));
		// The explanation has three parts separated by "；", and the row height is three times 270.
		assertEquals(3 * 270, sheet.getRow(1).getHeight());
		// Fourteen header columns take 14 of the 16 values, leaving out v7 and v13.
		assertEquals(Arrays.asList("v0", "v1", "v2", "v3", "v4", "v5", "v6", "v8", "v9", "v10", "v11", "v12", "v14", "v15"),
				row(sheet, 3));
		assertTrue(file("named.xls").isFile());

		user = new SwingUser();
		user.answer(choose(file("chosen")), cancelChooser());
		// The chosen path gets ".xls" added, and a cancelled chooser gives null.
		assertEquals(file("chosen.xls").getPath(), export.selectFileDialog("选择"));
		assertNull(export.selectFileDialog("选择"));
		user.done();

		List<List> data = template("说明", 2);
		// The fourth element holds the data rows under the template's three rows.
		data.add(rows(Arrays.asList("甲", null), Arrays.asList("乙", "丙")));
		user = new SwingUser();
		user.answer(user.press("ok"));
		export.exportData(file("data.xls").getPath(), data);
		// The message still carries the name given to the earlier fileExporDialog call.
		assertEquals(Arrays.asList("提示|学生模板创建成功！"), user.done());
		// Data starts after the title, explanation and header, so the second data row is at index
		// 4.
		assertEquals(Arrays.asList("乙", "丙"), row(sheet(file("data.xls")), 4));
		user = new SwingUser();
		user.answer(user.press("ok"), user.press("ok"));
		// Without its data element the export asks before replacing, and the file ends at the
		// header row, index 2.
		export.exportExcelData(file("data.xls").getPath(), data.subList(0, 3));
		assertEquals(Arrays.asList("请确认|" + file("data.xls").getPath() + "\n已存在，要替换它吗？", "提示|Excel数据导出成功！"),
				user.done());
		assertEquals(2, sheet(file("data.xls")).getLastRowNum());
		byte[] kept = Files.readAllBytes(file("data.xls").toPath());
		user = new SwingUser();
		user.answer(user.press("cancel"));
		export.exportData(file("data.xls").getPath(), data);
		user.done();
		// Cancelling the replace prompt leaves the file byte for byte as it was.
		assertArrayEquals(kept, Files.readAllBytes(file("data.xls").toPath()));
	}

	/**
	 * Shared check for the three template subclasses. The explanation has two parts separated by
	 * "；", so row 1's height is 2 × perSegment, and two regions are merged.
	 */
	private void templateExport(String name, BiConsumer<Vector, List> export, int perSegment) throws Exception {
		SwingUser user = new SwingUser();
		user.answer(choose(file(name)), user.press("ok"));
		export.accept(dataRows(3), template("第一条；第二条", 3));
		assertEquals(Arrays.asList("提示|" + name + "创建成功！"), user.done());
		HSSFSheet sheet = sheet(file(name + ".xls"));
		assertEquals("模板表", row(sheet, 0).get(0));
		assertEquals(2 * perSegment, sheet.getRow(1).getHeight());
		assertEquals(Arrays.asList("列0", "列1", "列2"), row(sheet, 2));
		assertEquals(Arrays.asList("v0", "v1", "v2"), row(sheet, 3));
		assertEquals(2, sheet.getNumMergedRegions());
	}

	@Test
	public void templatesForParentsStudentsAndTeachers() throws Exception {
		// Parent and teacher templates use 400 per explanation part, and the student template uses
		// 600.
		templateExport("家长", (data, list) -> {
			ParentsExcelModelExport e = new ParentsExcelModelExport();
			e.setDataToFile(data);
			e.fileExporDialog(list, "家长");
		}, 400);
		templateExport("学生", (data, list) -> {
			StudentExcelModelExport e = new StudentExcelModelExport();
			e.setDataToFile(data);
			e.fileExporDialog(list, "学生");
		}, 600);
		templateExport("教师", (data, list) -> {
			TeacherExcelModelExport e = new TeacherExcelModelExport();
			e.setDataToFile(data);
			e.fileExporDialog(list, "教师");
		}, 400);
	}
}
