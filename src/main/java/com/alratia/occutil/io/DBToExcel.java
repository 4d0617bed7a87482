/*
 * Shows a save dialog and exports table data either as an Excel-readable XML file through XMLUtil
 * or as a binary .xls workbook built with Apache POI. Both paths append the expected extension
 * when it is missing, ask before replacing an existing file, and report the outcome in a message
 * dialog. The static filePath field carries the last chosen directory from one export to the next.
 * For the .xls path, fileExporDialog stores the data in the list field, isFileExist handles the
 * overwrite prompt, and creatExcelFile lays the data out as a merged title row, a header row and
 * then data rows.
 */
package com.alratia.occutil.io;

import com.alratia.occutil.ui.BYFilter;
import com.alratia.occutil.util.MessageDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

public class DBToExcel extends JDialog {

	private static Logger logger = Logger.getLogger(DBToExcel.class.getName());

	/**
	 * Static, so the last approved directory is shared by both export paths and every instance;
	 * while it is null the chooser opens in its default directory.
	 */
	public static File filePath = null;
	public File file = null;
	/**
	 * Workbook created anew by each creatExcelFile call; the style helpers add their styles to it,
	 * so they can only be called once it has been created.
	 */
	HSSFWorkbook wb = null;
	/**
	 * Expected layout: the first element of entry 0 is the sheet name and title, entry 1 holds the
	 * header names, and entry 2 is a list of data rows, each a list of cell values.
	 */
	private List<List> list = null;

	/**
	 * The rows, headers, title and field values are passed through unchanged to
	 * XMLUtil.writeXMLForExcel, whose boolean result picks the success or failure message.
	 */
	public static void exporData(List q, String[] head, String title,
			int... field) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.isDirectorySelectionEnabled();
		fileChooser.setDialogTitle("导出数据");
		fileChooser.setMultiSelectionEnabled(false);
		if (filePath != null) {
			fileChooser.setCurrentDirectory(filePath);
		} else {
			fileChooser.setCurrentDirectory(filePath);
		}
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(new BYFilter("xml"));
		final int result = fileChooser.showSaveDialog(null);
		if (result == JFileChooser.APPROVE_OPTION) {
			File selectFile = fileChooser.getSelectedFile();
			// The directory is saved before the name is checked, so the next dialog reopens here
			// even if the user then declines to overwrite.
			filePath = fileChooser.getCurrentDirectory();

			String feast = selectFile.getPath();
			String type = getExtension(feast);

			// Any name not ending in "xml", in any letter case, gets ".xml" appended, so "report"
			// becomes "report.xml" and "report.xls" becomes "report.xls.xml".
			if (type == null || !type.equalsIgnoreCase("xml")) {
				feast = feast + ".xml";
			}

			File file = new File(feast);
			// 如果存在重名的文件
			if (file.exists()) {
				// Declining, or a delete that fails, sets file to null, which skips the write
				// below; only the failed delete shows an error.
				boolean y = MessageDialog.ShowConfirm(null,
						file.getPath() + "\n已存在，要替换它吗？");
				if (y) {
					if (!file.delete()) {
						MessageDialog.ShowError(null,
								"导出失败，可能由以下原因造成：\n1、目标文件正在使用中。请先关闭目标文件！");
						file = null;
					}
				} else {
					file = null;
				}
			}
			if (file != null) {
				XMLUtil excelReport = new XMLUtil();
				if (excelReport.writeXMLForExcel(q, head, title, file.getPath(),field))
					MessageDialog.ShowInformation(null, "导出成功！");
				else
					MessageDialog.ShowError(null, "导出失败！");

			}
		}
	}

	public void fileExporDialog(List<List> list) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.isDirectorySelectionEnabled();
		fileChooser.setDialogTitle("导出数据");
		fileChooser.setMultiSelectionEnabled(false);
		if (filePath != null) {
			fileChooser.setCurrentDirectory(filePath);
		} else {
			fileChooser.setCurrentDirectory(filePath);
		}
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(new MyFileFilter());
		int result = fileChooser.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			// Assigned only after approval; creatExcelFile reads this field, so it must be set
			// before isFileExist runs.
			this.list = list;
			File selectFile = fileChooser.getSelectedFile();
			filePath = fileChooser.getCurrentDirectory();
			String type = getExtension(selectFile.getPath());
			// For example "report" becomes "report.xls", while "report.XLS" passes the
			// case-insensitive check and is used as it stands.
			if (type == null || !type.equalsIgnoreCase("xls")) {
				File newFile = new File(selectFile.getPath() + ".xls");
				if (newFile.exists()) {
					isFileExist(true, newFile);
				} else {
					isFileExist(false, newFile);
				}
			} else {
				if (selectFile.exists()) {
					isFileExist(true, selectFile);
				} else {
					isFileExist(false, selectFile);
				}
			}
		}
	}

	/**
	 * When the file exists and the user declines to replace it, the method returns without showing
	 * any message.
	 */
	public void isFileExist(Boolean fileOrNot, File isFile) {
		if (fileOrNot) {
			boolean y = MessageDialog.ShowConfirm(this,
					isFile.getPath() + "\n已存在，要替换它吗？");
			if (y) {
				if (isFile.delete()) {
					if (creatExcelFile(isFile) == 1) {
						MessageDialog.ShowInformation(this, "数据导出成功！");
					} else {
						MessageDialog.ShowError(this, "数据导出失败！");
					}
				} else {
					MessageDialog.ShowError(this,
							"数据导出失败，可能由以下原因造成：\n1、目标文件正在使用中。请先关闭目标文件！");
				}
			}
		} else {
			if (creatExcelFile(isFile) == 1) {
				MessageDialog.ShowInformation(this, "数据导出成功！");
			} else {
				MessageDialog.ShowError(this, "数据导出失败！");
			}
		}
	}

	/**
	 * Returns 1 after the workbook is written and -1 on an IOException; other exceptions, such as
	 * those from a list with fewer than three entries, reach the caller.
	 */
	public int creatExcelFile(File selectFile) {
		wb = new HSSFWorkbook();
		int j = 0;
		try {

			// The same first element of entry 0 also becomes the title text in row 0.
			HSSFSheet sheet = wb.createSheet(list.get(0).get(0).toString());
			// 设置格式的单元格
			HSSFCellStyle cellStyle = wb.createCellStyle();
			short style = HSSFDataFormat.getBuiltinFormat("@");
			cellStyle.setDataFormat(style);
			cellStyle.setWrapText(true);
			// 字体
			HSSFFont font = wb.getFontAt((short) 0);
			font.setCharSet((byte) 1);
			font.setFontHeightInPoints((short) 10);
			font.setFontName("宋体");

			// The column count comes from the header list; each data row writes as many cells as
			// it holds, which can be more or fewer than this.
			int fieldNum = list.get(1).size();

			HSSFRow row_title = sheet.createRow(0);
			HSSFRow row_head = sheet.createRow(1);
			HSSFCell cell_titile;
			HSSFCell cell_head;
			// Row height is given in twentieths of a point, so 400 makes 20-point rows.
			row_title.setHeight((short) 400);
			row_head.setHeight((short) 400);
			HSSFCellStyle style_ = getCellStyle((short) 1);
			// 导出表头
			for (int i = 0; i < fieldNum; i++) {
				cell_titile = row_title.createCell((short) i);
				cell_head = row_head.createCell((short) i);
				// Only the first title cell gets text; the rest stay empty but bordered so the
				// merged title area below is outlined.
				if (i == 0) {
					cell_titile
							.setCellValue(list.get(i).get(0).toString());
				}
				cell_head.setCellValue(list.get(1).get(i).toString());
				cell_titile.setCellStyle(style_);
				cell_head.setCellStyle(style_);
				sheet.setDefaultColumnStyle((short) i, cellStyle);
				// Width is in 1/256ths of a character, so 3000 is about 11.7 characters.
				sheet.setColumnWidth((short) i, (short) 3000);
			}
			// 导出表格中的数据
			HSSFCell cell_data;
			List<List> list_ = list.get(2);
			for (int m = 0; m < list_.size(); m++) {
				// Data starts under the title and header rows, so m = 0 writes row 2.
				HSSFRow row_data = sheet.createRow(m + 2);
				List ll = list_.get(m);
				for (int n = 0; n < ll.size(); n++) {
					cell_data = row_data.createCell((short) n);
                    cell_data.setCellStyle(style_);
                    cell_data.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell_data.setCellValue(ll.get(n) == null ? "" : ll.get(n).toString());
					sheet.setDefaultColumnStyle((short) n, cellStyle);
					sheet.setColumnWidth((short) n, (short) 3000);
				}
			}

			// Merges row 0 over every header column; with 4 headers it spans columns 0 to 3.
			Region region_title = new Region(0, (short) 0, 0, (short) (fieldNum - 1));
			sheet.addMergedRegion(region_title);

			// try-with-resources closes the stream even if the write throws, and the IOException
			// then goes to the catch below, giving -1.
			try (FileOutputStream fileOut = new FileOutputStream(selectFile.getPath())) {
				wb.write(fileOut);
			}
			j = 1;
		} catch (FileNotFoundException ex) {
			logger.error("导出excel数据时发生错误："+ex.toString());
			j = -1;
		} catch (IOException ex) {
			logger.error("导出excel数据时发生错误："+ex.toString());
			j = -1;
		}
		return j;
	}

	/**
	 * The same border code l is applied to all four sides; POI draws code 1 as a thin line.
	 */
	public HSSFCellStyle getCellStyle(short l) {
		HSSFCellStyle style = wb.createCellStyle();
		style.setBorderBottom(l);
		style.setBorderLeft(l);
		style.setBorderRight(l);
		style.setBorderTop(l);
		// --------------------汉字居中---------------------
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 创建一个居中格式
		style
				.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		return style;
	}

	public HSSFCellStyle getWrapStyle(boolean b, short l) {
		HSSFCellStyle style = wb.createCellStyle();
		style.setBorderBottom(l);
		style.setBorderLeft(l);
		style.setBorderRight(l);
		style.setBorderTop(l);
		style
				.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setWrapText(b);
		return style;
	}

	public HSSFCellStyle getNameStyle(short l) {
		HSSFCellStyle style = wb.createCellStyle();
		style.setBorderBottom(l);
		style.setBorderLeft(l);
		style.setBorderRight(l);
		style.setBorderTop(l);
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// 创建一个居中格式
		style
				.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		return style;
	}

	/**
	 * Returns the text after the last dot, or the whole input when it has no dot; null and empty
	 * input come back unchanged. "a.xml" gives "xml", while "report" gives "report", so the
	 * callers' comparison fails and they append a suffix.
	 */
	private static String getExtension(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int i = filename.lastIndexOf('.');

			if ((i > -1) && (i < (filename.length()))) {
				filename = filename.substring(i + 1, filename.length());
			}
		}
		return filename;
	}

	class MyFileFilter extends FileFilter {
		// Accept all directories and all xls files.
		String ends[] = { ".xls" };

		/**
		 * Directories are always accepted so the user can browse; other files pass only when their
		 * name ends in ".xls", ignoring case.
		 */
		public boolean accept(File f) {
			boolean y = true;
			if (!f.isDirectory()) {
				boolean b = false;
				for (int i = 0; i < ends.length; i++) {
					if (f.getName().toLowerCase().endsWith(ends[i])) {
						b = true;
						break;
					}
				}
				y = b;
			}
			return y;
		}

		// The description of this filter
		public String getDescription() {
			return "xls";
		}
	}

}
