/*
 * Checks XMLUtil, ExcelUtil and ExcelMenuReader on files built in a temporary folder from POI
 * workbooks and literal XML. XMLUtil is covered as a spreadsheet-XML writer, a dom4j loader with
 * slash-separated node paths, a saver, and a servlet download helper tested through a Spring mock
 * response. Workbooks are made in memory with addRows and written by saveXls before the readers
 * open them by path or by stream.
 */
package com.alratia.occutil.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;

/** Spreadsheet and XML files without dialogs: XMLUtil, ExcelUtil, ExcelMenuReader. */
public class XmlAndSheetTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Stored as GBK to match its declaration; one Item Name holds a slash, so path lookups must
	 * not split on it, and the two empty Dup elements repeat a name.
	 */
	private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<Root><Config>"
			+ "<Item Name=\"a/b\" Value=\"斜线\"/><Item Name=\"c\" Value=\"普通\"/><One>唯一</One><Dup/><Dup/>"
			+ "</Config></Root>\n";

	private String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	/** The header row of rows cells, then one row each. */
	private static void addRows(HSSFSheet sheet, String[]... rows) {
		// Row index equals array index, and a null entry leaves its cell uncreated, which is how
		// the tests make blank cells inside a row.
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				if (rows[r][c] != null) {
					row.createCell((short) c).setCellValue(rows[r][c]);
				}
			}
		}
	}

	/**
	 * The stream is closed before the path is returned, so readers see the complete workbook.
	 */
	private String saveXls(HSSFWorkbook wb, String name) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path(name))) {
			wb.write(out);
		}
		return path(name);
	}

	@Test
	public void spreadsheetXmlHasHeaderAndRows() throws Exception {
		XMLUtil util = new XMLUtil();
		// Two data rows, the second with a null value; together with the header they make the
		// three Row elements asserted below.
		List<Object> data = new ArrayList<Object>(Arrays.asList(Arrays.asList("甲", 1), Arrays.asList("乙", null)));
		assertTrue(util.writeXMLForExcel(data, new String[] { "名", "数" }, "yyyy", path("a.xml")));
		Element sheet = XMLUtil.loadXMLNode(XMLUtil.createXMLDoc(path("a.xml")), "/Worksheet");
		// With data the worksheet is named sheet0; the empty case below is named plain sheet and
		// holds only the header row.
		assertEquals("sheet0", sheet.attributeValue("Name"));
		List<?> rows = sheet.element("Table").elements("Row");
		assertEquals(3, rows.size());
		assertEquals("乙", ((Element) ((Element) rows.get(2)).elements("Cell").get(0)).elementText("Data"));

		assertTrue(util.writeXMLForExcel(new ArrayList<Object>(), new String[] { "名" }, "yyyy", path("empty.xml")));
		Element only = XMLUtil.loadXMLNode(XMLUtil.createXMLDoc(path("empty.xml")), "/Worksheet");
		assertEquals("sheet", only.attributeValue("Name"));
		assertEquals(1, only.element("Table").elements("Row").size());
	}

	@Test
	public void documentRoundTripAndNodePaths() throws Exception {
		Files.write(new File(path("config.xml")).toPath(), CONFIG.getBytes(Charset.forName("GBK")));
		Document doc = XMLUtil.createXMLDoc(path("config.xml"));
		// The ".Name=a/b" suffix selects the Item whose Name attribute equals a/b, slash included.
		assertEquals("斜线", XMLUtil.loadXMLNode(doc, "/Config/Item.Name=a/b").attributeValue("Value"));
		assertEquals("唯一", XMLUtil.loadXMLNode(path("config.xml"), "/Config/One").getText());
		XMLUtil.loadXMLNode(doc, "/Config/One").setText("改过");
		// Saving writes the modified document back to the same file, and reloading from disk
		// confirms the change was kept.
		assertTrue(XMLUtil.updateXMLFile(doc, path("config.xml")));
		assertEquals("改过", XMLUtil.loadXMLNode(XMLUtil.createXMLDoc(path("config.xml")), "/Config/One").getText());
		// A missing file gives null instead of an exception.
		assertNull(XMLUtil.createXMLDoc(path("none.xml")));

		byte[] gbk = CONFIG.getBytes(Charset.forName("GBK"));
		// The stream overload must honour the GBK declaration inside the bytes to return the
		// Chinese value.
		assertEquals("普通", XMLUtil.loadXMLNode(new ByteArrayInputStream(gbk), "/Config/Item.Name=c").attributeValue("Value"));
		try {
			// A path without the leading slash and a path naming an absent node each throw a
			// RuntimeException, and each exact message is checked.
			XMLUtil.loadXMLNode(doc, "Config");
			throw new AssertionError("no leading /");
		} catch (RuntimeException e) {
			assertEquals("XML have not root node error", e.getMessage());
		}
		try {
			XMLUtil.loadXMLNode(doc, "/Config/Missing");
			throw new AssertionError("no such node");
		} catch (RuntimeException e) {
			assertEquals("XML node path error", e.getMessage());
		}
	}

	@Test
	public void downLoadXmlWritesTheFileAndHeaders() throws Exception {
		// The body must pass through unchanged, and Content-Disposition carries the whole file
		// path URL-encoded as UTF-8, not just the file name.
		byte[] body = CONFIG.getBytes(StandardCharsets.UTF_8);
		Files.write(new File(path("报表.xml")).toPath(), body);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new XMLUtil().downLoadXML(response, path("报表.xml"));
		assertArrayEquals(body, response.getContentAsByteArray());
		assertEquals("application/force-download", response.getContentType());
		assertEquals("attachment;filename=" + java.net.URLEncoder.encode(path("报表.xml"), "UTF-8"),
				response.getHeader("Content-Disposition"));
	}

	@Test
	public void excelUtilReadsEachSheetWithAFirstRow() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		// Sheet a has padded header text, a null cell and a fourth value beyond the header width.
		// The expected data shows values trimmed, blanks as "", and each row cut to the header's
		// three columns.
		addRows(wb.createSheet("a"), new String[] { " 姓名 ", "年龄", "班级" }, new String[] { "张三 ", null, "一班" },
				new String[] { "李四", "12", "二班", "多余" });
		// This sheet's only row is at index 3 and it has no first row, so it is skipped and the
		// result holds two sheets, a and b.
		wb.createSheet("empty").createRow(3);
		addRows(wb.createSheet("b"), new String[] { "x" });
		List<?> data = new ExcelUtil(saveXls(wb, "in.xls")).getExcelData();
		assertEquals(2, data.size());
		assertEquals(Arrays.asList(Arrays.asList("姓名", "年龄", "班级"), Arrays.asList("张三", "", "一班"),
				Arrays.asList("李四", "12", "二班")), data.get(0));
		assertEquals(Arrays.asList(Arrays.asList("x")), data.get(1));
	}

	@Test
	public void menuDataFromASheet() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("menu");
		// Header at row 0, a full menu row at 1 whose index and type are numeric cells, and row 3
		// with only an index and a normal icon; row 2 is never created.
		addRows(sheet, new String[] { "序号", "名称", "禁用", "正常", "悬停", "点击", "类", "类型" });
		HSSFRow row = sheet.createRow(1);
		row.createCell((short) 0).setCellValue(3);
		String[] rest = { " 学生管理 ", "menu.png", "menu.png", "menu.png", "menu.png", " com.example.Students " };
		for (int c = 0; c < rest.length; c++) {
			row.createCell((short) (c + 1)).setCellValue(rest[c]);
		}
		row.createCell((short) 7).setCellValue(2);
		HSSFRow noDisabledIcon = sheet.createRow(3);
		noDisabledIcon.createCell((short) 0).setCellValue(4);
		noDisabledIcon.createCell((short) 3).setCellValue("menu.png");
		List<MenuData> menus;
		try (java.io.InputStream in = new java.io.FileInputStream(saveXls(wb, "menu.xls"))) {
			menus = ExcelMenuReader.getMenuData(in, new JPanel() {
			});
		}
		// The sparse row still produces a MenuData with its normal icon, placed after the full
		// row; the assertions expect menu.png to load as a 16-pixel-square icon.
		assertEquals(2, menus.size());
		assertEquals(4, menus.get(1).getIndex());
		assertEquals(16, menus.get(1).getNormalIcon().getIconWidth());
		MenuData m = menus.get(0);
		assertEquals(3, m.getIndex());
		assertEquals("学生管理", m.getMenuName());
		assertEquals(16, m.getNormalIcon().getIconWidth());
		assertEquals(16, m.getClickedIcon().getIconHeight());
		assertEquals("com.example.Students", m.getClassName());
		assertEquals(2, m.getType());
		// A single byte is not a workbook, and the reader returns an empty list rather than
		// throwing.
		assertTrue(ExcelMenuReader.getMenuData(new ByteArrayInputStream(new byte[] { 1 }), new JPanel()).isEmpty());
	}
}
