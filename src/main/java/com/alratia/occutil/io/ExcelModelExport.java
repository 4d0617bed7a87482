/*
 * Builds an .xls workbook with Apache POI from a list whose first three entries hold the title,
 * the explanation and the column headers, and writes it to a file picked in a Swing save dialog.
 * In the first path, fileExporDialog settles the file name, isModelExist asks before replacing an
 * existing file, and creatExcelFile fills the sheet, taking its data rows from dataVector, so
 * setDataToFile must be called first for rows to appear. In the second path, the caller gets a
 * name from selectFileDialog and passes rows as the fourth list entry to exportData or
 * exportExcelData, which hand them to exceptExcelFile. The static filePath carries the last chosen
 * directory across dialogs and instances, and each path reports its outcome through MessageDialog.
 */
package com.alratia.occutil.io;

import com.alratia.occutil.util.MessageDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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

@SuppressWarnings("serial")
public class ExcelModelExport extends JDialog {
    private static Logger logger = Logger
            .getLogger(ExcelModelExport.class.getName());
    
    /**
     * Static, so every instance's chooser opens in the directory last used by either dialog; while
     * it is null, JFileChooser starts in its default directory.
     */
    private static File filePath = null;
    
    /**
     * Rows that creatExcelFile writes from sheet row 3 down; each element must itself be a Vector.
     * It starts empty and is replaced as a whole by setDataToFile.
     */
    Vector dataVector = new Vector();
    public File file = null;
    
    /**
     * Assigned only when the user approves the save dialog, so creatExcelFile reads the list from
     * the most recent approved export.
     */
    private List<List> list = null;
    
    /**
     * Prefix for the success and failure messages; changed by setMessage or by the two-argument
     * fileExporDialog, and it keeps its value for later calls.
     */
    private String showMessage = "模板";
    
    /**
     * 说明：导出界面
     * @param list 第一行为标题，第二行为简要说明，第三行为列名
     **/
    public void fileExporDialog(List<List> list) {
        // Cancelling the dialog leaves this.list and filePath unchanged and writes nothing.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.isDirectorySelectionEnabled();
        fileChooser.setDialogTitle("导出");
        
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setCurrentDirectory(filePath);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileFilter(new MyFileFilter());
        int result = fileChooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            this.list = list;
            File selectFile = fileChooser.getSelectedFile();
            filePath = fileChooser.getCurrentDirectory();
            // The extension test ignores case, so "a.XLS" is taken as xls and kept as chosen.
            String type = getExtension(selectFile.getPath());
            if (type != null && type.equalsIgnoreCase("xls")) {
                isModelExist(selectFile.exists(), selectFile);
            } else
            {
                // Any other name, including one with no dot, gets ".xls" appended: "report"
                // becomes "report.xls" and "report.txt" becomes "report.txt.xls". Existence is
                // then checked on the new name.
                File newFile = new File(selectFile.getPath() + ".xls");
                if (newFile.exists()) {
                    isModelExist(true, newFile);
                } else {
                    isModelExist(false, newFile);
                }
            }
            
        }
         
    }
    /**
     * 说明：创建模板文件，若同名文件存在则确认后先删除
     * @param exist true:文件存在，false:文件不存在
     * @param file 要创建的文件
     **/
    public void isModelExist(Boolean exist, File file) {
        // Replacing an existing file needs the user's confirmation; declining returns without any
        // message.
        if (exist) {
            boolean ok = MessageDialog.ShowConfirm(this, file.getPath()
                    + "\n已存在，要替换它吗？");
            if (ok) {
                // The old file must be deleted first; if delete returns false, the in-use error is
                // shown and no workbook is written.
                if (file.delete()) {
                    if (creatExcelFile(file) == 1) {
                        MessageDialog.ShowInformation(this, this.showMessage
                                + "创建成功！");
                    } else {
                        MessageDialog.ShowError(this, this.showMessage
                                + "创建失败！");
                    }
                } else {
                    MessageDialog
                            .ShowError(
                                    this,
                                    "创建失败，可能由以下原因造成：\n1、目标文件正在使用中。请先关闭目标文件！");
                }
            }
        } else {
            if (creatExcelFile(file) == 1) {
                MessageDialog.ShowInformation(this, this.showMessage + "创建成功！");
            } else {
                MessageDialog.ShowError(this, this.showMessage + "创建失败！");
            }
        }
    }
    
    /**
     * Returns 1 on success and -1 when opening or writing the file throws an IO exception; other
     * runtime exceptions, such as a list with fewer than three entries, pass up to the caller.
     * Layout: row 0 title, row 1 explanation, row 2 headers, data from row 3.
     */
    public int creatExcelFile(File file) {
        HSSFWorkbook wb = new HSSFWorkbook();
        FileOutputStream fileOut;
        int returnValue;
        try {
            // The sheet is named after the title text, list.get(0).get(0).
            HSSFSheet sheet = wb.createSheet(list.get(0).get(0).toString());
            //传递TEXT格式给CELL去设置
            HSSFCellStyle cellStyle = wb.createCellStyle();
            // Builtin format "@" is Text; set below as each column's default style so values typed
            // later into empty cells stay text.
            cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));
            cellStyle.setWrapText(true);
            // Font 0 is the workbook default, so changing it gives 10-point 宋体 to every cell that
            // uses no other font.
            HSSFFont font = wb.getFontAt((short)0);
            font.setCharSet(HSSFFont.DEFAULT_CHARSET);           
            font.setFontHeightInPoints((short)10);   
            font.setFontName("宋体"); 
            
            // The header row fixes the column count, and the title and explanation merges below
            // span the same width.
            int length = list.get(2).size();     //列数
            HSSFRow row_title = sheet.createRow(0);
            HSSFRow row_explain = sheet.createRow(1);
            HSSFRow row_head = sheet.createRow(2);
            
            // Heights are in twips, 1/20 point: 400 gives 20-point rows.
            row_title.setHeight((short) 400);
            row_head.setHeight((short) 400);
            String value = (String)list.get(1).get(0);
            // The explanation row grows 270 twips per segment split on the full-width "；": "a；b；c"
            // gives 3 segments, 810 twips, 40.5 points. Text without the separator, even empty
            // text, counts as one segment.
            int key = value.split("；").length;
            row_explain.setHeight((short) (key*270));
          
            HSSFCellStyle style = getCellStyle(wb, HSSFCellStyle.BORDER_THIN);
            for (int i = 0; i < length; i++) {

                HSSFCell cell_titile = row_title.createCell((short) i);
                HSSFCell cell_explain = row_explain.createCell((short) i);
                HSSFCell cell_head = row_head.createCell((short) i);
                // Only column 0 gets title and explanation text; the other cells are created empty
                // but bordered, so the merged rows show a full border.
                if (i == 0) {
                    cell_titile.setCellValue(list.get(i).get(0).toString());
                    cell_explain.setCellValue(list.get(i + 1).get(0).toString());
                } 
                cell_head.setCellValue(list.get(2).get(i).toString());
                
                cell_titile.setCellStyle(style);
                cell_explain.setCellStyle(this.getWrapStyle(wb, true, HSSFCellStyle.BORDER_THIN));
                cell_head.setCellStyle(style);
                sheet.setDefaultColumnStyle((short) i, cellStyle);
                sheet.setColumnWidth((short) i, (short) 5000);
                sheet.setDefaultColumnStyle((short) i, cellStyle);
                // The second setColumnWidth replaces the first, so each column ends up 3000 units
                // wide, in 1/256 of a character, about 11.7 characters.
                sheet.setColumnWidth((short) i, (short) 3000);

            }
            for (int i = 0; i < dataVector.size(); i++) {
                HSSFRow row_data = sheet.createRow(i + 3);
                Vector vector = (Vector) dataVector.get(i);
                // Each source vector yields size-2 cells, skipping positions 7 and 13. For 16
                // elements, j runs 0..13 and reads indices 0–6, 8–12 and 14–15. Every element read
                // must be non-null, since toString is called on it.
                for (int j = 0; j < vector.size() - 2; j++) {
                    HSSFCell cell_data = row_data.createCell((short) j);
                    if (j < 7) {
                        cell_data.setCellValue(vector.get(j).toString());
                    } else if (7 <= j && j < 12) {
                        cell_data.setCellValue(vector.get(j + 1).toString());
                    } else {
                        cell_data.setCellValue(vector.get(j + 2).toString());
                    }
                    cell_data.setCellStyle(style);
                }

            }
            // Merges row 0 across columns 0..length-1, so the column-0 title spans the header
            // width; row 1 is merged the same way below.
            Region region_title = new Region(0, (short) 0, 0, (short) (length - 1)); // 设置title合并单元格
            sheet.addMergedRegion(region_title);

            Region region_explain = new Region(1, (short) 0, 1, (short) (length - 1));// 设置合并单元格
            sheet.addMergedRegion(region_explain);
            fileOut = new FileOutputStream(file.getPath());
            // The inner finally closes the stream even when write fails, and the IOException still
            // reaches the catch below.
            try {
                wb.write(fileOut);
            } finally {
                fileOut.close();
            }
            returnValue = 1;
        } catch (FileNotFoundException e) {
            returnValue = -1;
            logger.error("导出excel时发生错误："+e.toString());
        }catch(IOException e){
            returnValue = -1;
            logger.error("导出excel时发生错误："+e.toString());
        }
        return returnValue;
    }
    
    /**
     * Thin borders on all four sides and content centred both ways; used for the title, header and
     * data cells.
     */
    public HSSFCellStyle getCellStyle(HSSFWorkbook wb, short border){//创建带边框的居中格式
        HSSFCellStyle style = wb.createCellStyle();
        style.setBorderBottom(border);  //下边框     
        style.setBorderLeft(border);//左边框     
        style.setBorderRight(border);//右边框     
        style.setBorderTop(border);//上边框      
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 居中     
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        return style;
    }
    
    /**
     * Differs from getCellStyle by not centring horizontally and by switchable wrapping; the
     * explanation row uses it so multi-line text wraps inside its merged cell.
     */
    public HSSFCellStyle getWrapStyle(HSSFWorkbook wb, boolean wrap, short border){//创建带边框的换行格式
        HSSFCellStyle style = wb.createCellStyle();
        style.setBorderBottom(border);  //下边框     
        style.setBorderLeft(border);//左边框     
        style.setBorderRight(border);//右边框     
        style.setBorderTop(border);//上边框      
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        style.setWrapText(wrap);
        return style;
    }
    
    /**
     * Returns the text after the last dot, or the input unchanged when it is null, empty or has no
     * dot. "C:\out\a.xls" gives "xls", while "C:\out\model" gives the whole path, which callers
     * treat as not xls. A dot only in a folder name, as in "d.v1\model", yields "v1\model".
     */
    public static String getExtension(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int i = filename.lastIndexOf('.');
            if ((i > -1) && (i < (filename.length()))) {
                filename = filename.substring(i + 1, filename.length());
            }
        }
        return filename;
    }
    
    // 根据文件过滤器 只减选EXCEL文件
    class MyFileFilter extends FileFilter 
    {  
        String ends[] = {".xls"};
        /**
         * Directories always pass so the user can navigate; a file passes only when its
         * lower-cased name ends with an entry of ends, here ".xls".
         */
        public boolean accept(File f) {
            boolean ret = true; // 让目录也显示出来
            if (!f.isDirectory()) {
                ret = false;
                for (int i = 0; i < ends.length; i++) {
                    if (f.getName().toLowerCase().endsWith(ends[i]))
                    {
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }
        
        public String getDescription() {
            return "xls";
        }
    }
    
    /**
     * Stores the given vector itself, so changes made to it before creatExcelFile runs appear in
     * the export.
     */
    public void setDataToFile(Vector dataVector) {
        this.dataVector = dataVector;
    }

    /**
     * Sets the message prefix, then runs the normal dialog.
     */
    public void fileExporDialog(List list,String showMessage) {
        this.showMessage = showMessage;
        fileExporDialog(list);
    }
    public void setMessage(String s) {
        this.showMessage = s;
    }
 // 请使用窗口化输入文件界面，取得要导出的文件名。
    public String selectFileDialog(String title){		
	  // Returns the chosen path with ".xls" appended unless the extension is already xls in any
	  // case, or null when the dialog is cancelled; nothing is written here.
	  String selectfile=null;
          JFileChooser fileChooser = new JFileChooser();
          fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
          fileChooser.isDirectorySelectionEnabled();
          fileChooser.setDialogTitle(title);
          fileChooser.setMultiSelectionEnabled(false);
          fileChooser.setCurrentDirectory(filePath);
          fileChooser.setAcceptAllFileFilterUsed(false);
          fileChooser.setFileFilter(new MyFileFilter());
          int result = fileChooser.showSaveDialog(this);
          if (result == JFileChooser.APPROVE_OPTION) {
                  File selectFile = fileChooser.getSelectedFile();
                  filePath = fileChooser.getCurrentDirectory();
                  String type = getExtension(selectFile.getPath());
                  if (type != null && type.equalsIgnoreCase("xls")) {
                       selectfile=selectFile.getPath();
                  } else
                  {
                       selectfile=selectFile.getPath() + ".xls";
                  }
          }
          return selectfile;
    }
    
//函数描述：导出Excel数据到文件中
	public void exportData(String filename, List<List> data)
	{
		// A null name, as a cancelled selectFileDialog returns, does nothing.
		if (filename != null) {
			File xlsfile = new File(filename);
			if (xlsfile.exists()) {
				
				if (MessageDialog.ShowConfirm(this, filename + "\n已存在，要替换它吗？")) {
			          
			          // The delete result is not used; success is judged by whether the file still
			          // exists afterwards.
			          xlsfile.delete();	
			          if (xlsfile.exists()) {
			        	  MessageDialog.ShowError(this, "文件创建失败！\n目标文件可能正在使用中，请先关闭它或保存为其他文件。");
			        	  return;
			          }
				} else {
					return;
				}
			}
			// Success or failure depends only on exceptExcelFile returning 1; the message uses the
			// showMessage prefix.
			if (exceptExcelFile(xlsfile,data) == 1) {
				MessageDialog.ShowInformation(this, this.showMessage + "创建成功！");
			} else {
				MessageDialog.ShowError(this, this.showMessage + "创建失败！");
			}
		}
	}
	//函数描述：导出Excel数据到文件中
	public void exportExcelData(String filename, List<List> data)
	{
		// Same flow as exportData; only the messages differ, using fixed text instead of the
		// showMessage prefix.
		if (filename != null) {
			File xlsfile = new File(filename);
			if (xlsfile.exists()) {
				
				if (MessageDialog.ShowConfirm(this, filename + "\n已存在，要替换它吗？")) {
			          
			          xlsfile.delete();	
			          if (xlsfile.exists()) {
			        	  MessageDialog.ShowError(this, "文件创建失败！\n目标文件可能正在使用中，请先关闭它或保存为其他文件。");
			        	  return;
			          }
				} else {
					return;
				}
			}
			if (exceptExcelFile(xlsfile,data) == 1) {
				MessageDialog.ShowInformation(this, "Excel数据导出成功！");
			} else {
				MessageDialog.ShowError(this, "Excel数据导出失败！");
			}
		}
	}
	//执行导出Excel的操作
	private int exceptExcelFile(File file, List<List> data)
	{
		// Same header layout as creatExcelFile, but the rows come from data.get(3) as lists copied
		// cell by cell without remapping, and any exception, not only IO, is logged and becomes
		// -1.
		HSSFWorkbook wb = new HSSFWorkbook();
		FileOutputStream fileOut=null;
		int returnValue;
		try {
			HSSFSheet sheet = wb.createSheet(data.get(0).get(0).toString());
			//传递TEXT格式给CELL去设置
			HSSFCellStyle cellStyle = wb.createCellStyle();
			cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("@"));
			cellStyle.setWrapText(true);
			HSSFFont font = wb.getFontAt((short)0);
			font.setCharSet(HSSFFont.DEFAULT_CHARSET);           
			font.setFontHeightInPoints((short)10);   
			font.setFontName("宋体"); 
            
			int length = data.get(2).size();     //列数
			HSSFRow row_title = sheet.createRow(0);
			HSSFRow row_explain = sheet.createRow(1);
			HSSFRow row_head = sheet.createRow(2);
            
			row_title.setHeight((short) 400);
			row_head.setHeight((short) 400);
            String value = (String)data.get(1).get(0);
            int key = value.split("；").length;
            row_explain.setHeight((short) (key*270));
          
            HSSFCellStyle style = getCellStyle(wb, HSSFCellStyle.BORDER_THIN);
            for (int i = 0; i < length; i++)
            {
            	HSSFCell cell_titile = row_title.createCell((short) i);
            	HSSFCell cell_explain = row_explain.createCell((short) i);
            	HSSFCell cell_head = row_head.createCell((short) i);
            	if (i == 0) {
            		cell_titile.setCellValue(data.get(i).get(0).toString());
            		cell_explain.setCellValue(data.get(i+1).get(0).toString());
            	} 
            	cell_head.setCellValue(data.get(2).get(i).toString());
                
            	cell_titile.setCellStyle(style);
            	cell_explain.setCellStyle(this.getWrapStyle(wb, true, HSSFCellStyle.BORDER_THIN));
            	cell_head.setCellStyle(style);
            	sheet.setDefaultColumnStyle((short) i, cellStyle);
            	sheet.setColumnWidth((short) i, (short) 5000);
            	sheet.setDefaultColumnStyle((short) i, cellStyle);
            	sheet.setColumnWidth((short) i, (short) 3000);
            }
            List dataVector;
            // A missing or null fourth entry gives a sheet with only the three header rows.
            if(data.size() >3){
            	 dataVector = data.get(3);
            }else{
            	dataVector = new ArrayList();
            }
            if(dataVector == null){
            	dataVector = new ArrayList();
            }
            for (int i = 0; i < dataVector.size(); i++) {
                HSSFRow row_data = sheet.createRow(i + 3);
                List vector = (List) dataVector.get(i);
                for (int j = 0; j < vector.size(); j++) {
                    HSSFCell cell_data = row_data.createCell((short) j);

                    Object strdata = vector.get(j);
                    // Null cells are written as empty strings instead of failing.
                    cell_data.setCellValue(strdata == null ? "":strdata.toString());
                    cell_data.setCellStyle(style);
                }

            }
            Region region_title = new Region(0, (short) 0, 0, (short) (length - 1)); // 设置title合并单元格
            sheet.addMergedRegion(region_title);

            Region region_explain = new Region(1, (short) 0, 1, (short) (length - 1));// 设置合并单元格
            sheet.addMergedRegion(region_explain);
            // The output file is opened only after the sheet is built, so a failure while building
            // creates no file.
            fileOut = new FileOutputStream(file.getPath());
            wb.write(fileOut);
            returnValue = 1;
		} catch (Exception e) {
			returnValue = -1;
			logger.error("导出excel时发生错误：", e);
		}finally{
			// Runs whether or not the write succeeded; a failure to close is caught and does not
			// change the return value.
			if(fileOut != null){
				try {
					fileOut.close();
				} catch (IOException e) {
				}
			}
		}
		return returnValue;
	}
}
