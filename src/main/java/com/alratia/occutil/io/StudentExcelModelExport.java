/*
 * Asks the user for a save location and writes an .xls template workbook built from three
 * caller-supplied lists plus any data rows set beforehand. The chooser result gets an .xls suffix
 * where needed, and isModelExist asks before replacing an existing file, deletes it, and then
 * calls creatExcelFile. The workbook has a merged title row, a merged wrapped explanation row
 * given 600 twips per semicolon-separated segment, a header row and the stored data rows. The list
 * and workbook are held in fields shared by the writer and the style helpers.
 */
package com.alratia.occutil.io;

import com.alratia.occutil.util.MessageDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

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

/**
 * 导出注册模版文件
 * 
 */
public class StudentExcelModelExport extends JDialog {
	
	/** Log4J注册 */
    private static Logger logger = Logger
            .getLogger(StudentExcelModelExport.class.getName());
	
	/** 参数结构 */
	Vector dataVector = new Vector();
	/** 弹出窗口创建的文件对象 */
	public File file = null;
	/** 上次选择的目录 */
	public File filePath = null;	
	/**
	 * Assigned fresh by creatExcelFile; the style helpers create styles in it and so depend on
	 * that call having run first.
	 */
	HSSFWorkbook wb = null;
	
	/** 同过对话框获得需要创建excel本的数据 */
	private List<List> list = null;
	
	/** 弹出过程对话框显示 */
	private String showMessage = "模板";
	
	/**
	 * 弹出保存对话框
	 * 
	 */
	public void fileExporDialog(List<List> list) {
		//确定选择文件对话框
		JFileChooser fileChooser = new JFileChooser();

		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); //设置选择模式，可以选择文件和文件夹
		fileChooser.isDirectorySelectionEnabled(); //启用时，可以选择目录。禁用时，目录显示在文件选择器中，但不能选择
		fileChooser.setDialogTitle("导出"); //设置对话框标题

		fileChooser.setMultiSelectionEnabled(false); // 设置是否允许选择多个文件，false禁用，此处禁用

		// Each branch passes filePath; JFileChooser treats the initial null as the user's default
		// directory, and later exports open in the directory of the last approved save.
		if (filePath != null) {
			 
			fileChooser.setCurrentDirectory(filePath); //设置当前工作目录
		} else {
			fileChooser.setCurrentDirectory(filePath); //设置当前工作目录
		}
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(new MyFileFilter());

		int result = fileChooser.showSaveDialog(this);//弹出的对话框位置，确定对话框位置所在的中心
		if (result == JFileChooser.APPROVE_OPTION) {
			this.list = list;
			File selectFile = fileChooser.getSelectedFile();//获取选择的文件
			filePath = fileChooser.getCurrentDirectory();
			
			String extension = StudentExcelModelExport
					.getExtension(selectFile.getPath());
			// The comparison ignores case, and getExtension returns the whole path when there
			// is no dot. So "/data/model" becomes "/data/model.xls", and "model.XLS" is kept.
			if (extension == null || !extension.equalsIgnoreCase("xls")) {
				File newFile = new File(selectFile.getPath() + ".xls");
				if (newFile.exists()) {
					isModelExist(true, newFile);//文件存在
				} else {
					isModelExist(false, newFile);//文件不存在
				}
			} else {
				isModelExist(selectFile.exists(), selectFile);
			}
		}
	}

	/**
	 * 判断文件是否存在，按照实际情况设置提示
	 * 
	 * @param t
	 * @param file
	 */
	public void isModelExist(Boolean t, File file) {
		// Unboxing t is fine for the callers here, which pass File.exists results. If the user
		// refuses the overwrite, nothing further happens.
		if (t) {
			boolean isOver = MessageDialog.ShowConfirm(this, file.getPath()
					+ "\n已存在，要替换它吗？");
			if (isOver) {
				// A false result from delete, for example while the file is open elsewhere, skips
				// the build and reports the in-use error.
				if(file.delete()){
					if (creatExcelFile(file) == 1) {
						MessageDialog.ShowInformation(this, showMessage
								+ "创建成功！");
					} else {
						MessageDialog.ShowError(this, showMessage + "创建失败！");
					}
				}else{
					
					MessageDialog
							.ShowError(
									this,
									"创建失败，可能由以下原因造成：\n1、目标文件正在使用中。请先关闭目标文件！");
				}
				
			}
		} else {
			if (creatExcelFile(file) == 1) {
				MessageDialog.ShowInformation(this, showMessage + "创建成功！");
			} else {
				MessageDialog.ShowError(this, showMessage + "创建失败！");
			}
		}
	}

	/**
	 * Gives 1 when the file is written and -1 when an IOException is thrown while opening or
	 * writing it. The list must have three entries: [0][0] names the sheet and title, [1][0] is
	 * the explanation, [2] holds header labels and fixes the column count. Too few entries or a
	 * null item raise an uncaught runtime exception.
	 */
	public int creatExcelFile(File file) {
		wb = new HSSFWorkbook();
		int returnValue = 1;

		try {
			HSSFSheet sheet = wb.createSheet(list.get(0).get(0).toString());

			HSSFCellStyle cellStyle = wb.createCellStyle();// 单元格格式
			// 获取导出文本
			short format_txt = HSSFDataFormat.getBuiltinFormat("@"); // 文本的格式index
			cellStyle.setDataFormat(format_txt);

			cellStyle.setWrapText(true); // 自动换行
			// Font 0 is the default font, so the change applies to all cells without their own
			// font.
			HSSFFont font = wb.getFontAt((short) 0); // 从0开始
			font.setCharSet((byte) 1);
			font.setFontHeightInPoints((short) 10);
			font.setFontName("宋体");

			// Column sizing, default column styles and both merges cover only this many columns;
			// wider data rows still get their extra cells.
			int length = list.get(2).size();

			// 第一行标题
			HSSFRow row_title = sheet.createRow(0);
			// 第二行说明——行高为说明的行数
			HSSFRow row_explain = sheet.createRow(1);
			// 第三行表头
			HSSFRow row_head = sheet.createRow(2);
			
			// 设置行高
			row_title.setHeight((short)(400));
			row_head.setHeight((short)(400));
			// With 600 twentieths of a point per segment, "a；b；c" splits into 3 and yields 1800,
			// or 90 points. Once the product passes 32767, from 55 segments on, the short cast
			// keeps only the low 16 bits.
			String str = (String)list.get(1).get(0);
			int x = str.split("；").length;
			row_explain.setHeight((short)(x * 600));

			// 标题和表头样式
			HSSFCellStyle style = getCellStyle(HSSFCellStyle.BORDER_THIN);
			
			int i =0;
			// 设置表头
			for (i = 0; i < length; i++) {
				HSSFCell cell_titile = row_title.createCell((short) i);// 单元格
				HSSFCell cell_explain = row_explain.createCell((short) i);// 单元格
				HSSFCell cell_head = row_head.createCell((short) i);// 单元格
				
				// Text goes into column 0 only; the remaining cells of rows 0 and 1 are empty but
				// bordered, which outlines the whole merged span.
				if(i == 0){
					cell_titile.setCellValue(list.get(i).get(0).toString());
					cell_explain.setCellValue(list.get(i+1).get(0).toString());
				}
				cell_head.setCellValue(list.get(2).get(i).toString());
				cell_titile.setCellStyle(style);
				// A separate style is created for each column on this line.
				cell_explain.setCellStyle(getWrapStyle(true,HSSFCellStyle.BORDER_THIN));
				cell_head.setCellStyle(style);
				// 设置列对其方式
				sheet.setDefaultColumnStyle((short) i, cellStyle); // 所有单元格都以这个方式显示

				// 5000 units of 1/256 character is roughly 19.5 characters wide.
				sheet.setColumnWidth((short) i, (short) 5000);
			}

			// Rows from index 3 hold the data; every element of dataVector is cast to Vector and
			// every value is written with toString, so a null value throws.
			for (i = 0; i < dataVector.size(); i++) {
				// 第四行开始
				HSSFRow row_data = sheet.createRow(i + 3);

				Vector vector = (Vector) dataVector.get(i);

				for (int j = 0; j < vector.size(); j++) {
					HSSFCell cell_data = row_data.createCell((short) j);// 单元格
					cell_data.setCellValue(vector.get(j).toString());
					cell_data.setCellStyle(style);
				}
			}
			
			// 合并标题和说明
			Region region_title = new Region(0, (short) 0, 0, (short) (length-1));
			// For 4 headers the title row merge covers columns 0 to 3; the explanation merge below
			// does the same for row 1.
			sheet.addMergedRegion(region_title);
			Region region_explain = new Region(1, (short) 0, 1, (short) (length-1));
			sheet.addMergedRegion(region_explain);
			
			// 新建文件
			try (FileOutputStream fileOut = new FileOutputStream(file.getPath())) {
				// Closing happens even when write throws; the exception then sets -1.
				wb.write(fileOut);
			}

		} catch (FileNotFoundException e) {
			returnValue = -1;
			logger.error("导出excel时发生错误：" + e.toString());
		} catch (IOException e) {
			returnValue = -1;
			logger.error("导出excel时发生错误：" + e.toString());
		}

		return returnValue;

	}

	/**
	 * 设置表格样式
	 */
	public HSSFCellStyle getCellStyle(short x) {
		HSSFCellStyle style = wb.createCellStyle();
		
		style.setBorderBottom(x); // 下边框
		style.setBorderLeft(x);// 左边框
		style.setBorderRight(x);// 右边框
		style.setBorderTop(x);// 上边框
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 居中
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		
		return style;
	}
	
	/**
	 * 是否自动换行
	 * @param x
	 * @return
	 */
	public HSSFCellStyle getWrapStyle(boolean isWrap,short x) {
		HSSFCellStyle style = wb.createCellStyle();
		
		style.setBorderBottom(x); // 下边框
		style.setBorderLeft(x);// 左边框
		style.setBorderRight(x);// 右边框
		style.setBorderTop(x);// 上边框
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		style.setWrapText(isWrap);
		
		return style;
	}

	/**
	 * 获取扩展名
	 * 
	 * @param filename
	 * @return
	 */
	public static String getExtension(String filename) {
		// Yields what follows the last dot, or the argument as given when null, empty or without a
		// dot. A dot anywhere in the path counts, so "/v1.2/model" yields "2/model" and the caller
		// still adds .xls.
		if ((filename != null) && (filename.length() > 0)) {
			int i = filename.lastIndexOf('.');

			if ((i > -1) && (i < filename.length())) {
				filename = filename.substring(i + 1, filename.length());
			}
			
		}
		return filename;
	}

	/**
	 * 设置导出参数
	 * 
	 * @param v
	 */
	public void setDataToFile(Vector v) {

		// Keeps a reference to the caller's Vector; without this call before the dialog, only the
		// heading rows are written.
		dataVector = v;
	}

	/**
	 * 用户自定义说明信息
	 * @param list
	 * @param showMessage
	 */
	public void fileExporDialog(List list,String showMessage){
		// Stays set for later one-argument calls too.
		this.showMessage = showMessage;
		this.fileExporDialog(list);
	}
	
	/**
	 * 文件过滤器
	 * 
	 */
	class MyFileFilter extends FileFilter { 
	    
	    String[] ends = { ".xls" };
	    
	    //是否选中此项，即文件可见
	    public boolean accept(File f) {
	    	// Folders always pass so navigation works; a file passes when its lower-cased name
	    	// ends with ".xls", which admits model.XLS as well.
	    	boolean flag = true;
	    	
	    	if(!f.isDirectory()){
	    		flag = false;
	    		for(int i=0;i<ends.length;i++){
	    			String txt = f.getName().toLowerCase();
	    			if(txt.endsWith(ends[i])){
	    				flag = true;
	    				break;
	    			}
	    		}
	    	}
	    	
	        return flag;
	    }
	 
	    // 描述
	    public String getDescription() {
	        return("xls");
	    }
	}

}
