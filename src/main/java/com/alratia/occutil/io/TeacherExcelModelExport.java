/*
 * Asks the user for a save location with a Swing file chooser and writes an .xls template there
 * with POI HSSF. The template has a merged title row, a merged explanation row, a header row and
 * then the rows held in dataVector. The order of calls is: setDataToFile (optional), then
 * fileExporDialog, which checks the extension and calls isModelExist. isModelExist confirms any
 * replacement and then calls creatExcelFile. list, filePath, showMessage and wb are kept on the
 * instance between these steps and between exports.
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
 * Within this class the dialog is used only as the parent component of the file chooser and
 * message boxes.
 */
public class TeacherExcelModelExport  extends JDialog{

    //定义一个日志对象
    private static Logger logger=Logger.getLogger(TeacherExcelModelExport.class.getName());

    //放置数据到Vector里面
    Vector dataVector=new Vector();

    //导出文件
    public File file=null;

    //用于记录导出文件的路径，使得导出对话框能够转到上次导出的位置
    public File filePath=null;

    //文件导出对象
    HSSFWorkbook wb=null;

    //数据
    private List<List> list=null;

    /**
     * Prefix for the success and failure messages; the two-argument fileExporDialog overwrites it,
     * and the new value stays for later exports.
     */
    private String showMessage="模板";

       /* 文件导出对话框
        * @param list,平时传需要导出的excel页的值，还有表头
        */
    public void fileExporDialog( List<List> list){
        JFileChooser fd = new JFileChooser();//创建文件对话框
        fd.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);//设置选择类型为文件和目录
        fd.isDirectorySelectionEnabled();//判断选择对话框选择类型
        fd.setDialogTitle("导出");
        fd.setMultiSelectionEnabled(false);//设置为不允许多选
        //设置当前路径
        if(filePath!=null){
            fd.setCurrentDirectory(filePath);
        }else{
            fd.setCurrentDirectory(filePath);
        }
            //关闭当前默认的文件显示
            fd.setAcceptAllFileFilterUsed(false);
            //自定义文件过滤器
            fd.setFileFilter(new MyFileFilter());
            // Blocks until the chooser closes; cancelling leaves the stored list and directory as
            // they were.
            int result = fd.showSaveDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                this.list=list;
                File choosefile = fd.getSelectedFile();//获取选择的文件
                // Remembered so the next chooser opens in the same directory.
                filePath=fd.getCurrentDirectory();//获取当前目录
                // getExtension returns the whole path when there is no dot, so the comparison
                // fails and ".xls" is appended. The comparison ignores case, so "A.XLS" is kept.
                String str =getExtension(choosefile.getPath());
                // "C:/out/plan.XLS" is used as it is. "C:/out/plan" becomes "C:/out/plan.xls", and
                // its existence is checked again because the earlier check was on the name without
                // the extension.
                if (str != null && str.equalsIgnoreCase("xls")) {
                        isModelExist(choosefile.exists(),choosefile);
                }  else {//因为文件没有后缀。会在后面自动加.xls
                        choosefile = new File(choosefile.getPath()+".xls");
                        if (choosefile.exists()) {
                            isModelExist(true,choosefile);
                        } else {
                            isModelExist(false,choosefile );
                        }
                }
        }
    }

       /** 文件是否存在
     * @param exist true为存在，false为不存在
     * @param file 文件
     */
    public void isModelExist(Boolean exist,File file) {
        // An existing file is written only after the user confirms and the old file is deleted;
        // declining ends the export without a message.
        if (exist) {
            boolean result = MessageDialog.ShowConfirm(this, file.getPath()+"\n已存在，要替换它吗？");
            if (result) {
                //删除此文件
                boolean isdelete = file.delete();
                // Deletion fails, for example, while another program holds the file open, and then
                // nothing is written.
                if (isdelete) {
                    int isexport = creatExcelFile(file);
                    if (isexport == 1) {
                        MessageDialog.ShowInformation(this, showMessage+"创建成功！");
                    } else {
                        MessageDialog.ShowError(this, showMessage+"创建失败！");
                    }
                } else {
                    MessageDialog.ShowError(this, "创建失败，可能由以下原因造成：\n" +
                            "1、目标文件正在使用中。请先关闭目标文件！");
                }
            }
        } else {
            int isexport = creatExcelFile(file);
            if (isexport == 1) {
                MessageDialog.ShowInformation(this, showMessage+"创建成功！");
            } else {
                MessageDialog.ShowError(this, showMessage+"创建失败！");
            }
        }
    }

    /** 用poi创建excel
     * @param file 要创建的文件
     * @return 1为成功，-1为失败
     */
    public int creatExcelFile(File file) {
        // A fresh workbook per export. getCellStyle and getWrapStyle build on this field. The list
        // must have been stored by fileExporDialog: entry 0 holds the sheet name and title, entry
        // 1 the explanation text, and entry 2 the header labels.
        wb=new HSSFWorkbook();
        int result=1;
        try {   //创建文件出现异常
            HSSFSheet sheet=wb.createSheet(list.get(0).get(0).toString());//创建一页，sheet名称是模板名称
            HSSFCellStyle cellStyle = wb.createCellStyle();
            // Built-in format "@" is Text, so values typed into these columns later stay strings.
            short dataStyle = HSSFDataFormat.getBuiltinFormat("@");//字符形式存储
            cellStyle.setDataFormat(dataStyle);
            cellStyle.setWrapText(true);//自动换行
            // Font 0 is the workbook default, so this changes every cell that uses no other font.
            HSSFFont font=wb.getFontAt((short)0);//获取默认字体
            font.setCharSet(HSSFFont.DEFAULT_CHARSET);//编码
            font.setFontHeightInPoints((short) 10);//字号
            font.setFontName("宋体");//字体
            int cellSize=list.get(2).size();//获取表头的列数
            HSSFRow row_title=sheet.createRow(0);//创建标题
            HSSFRow row_explain=sheet.createRow(1);//创建说明行
            HSSFRow row_head=sheet.createRow(2);//创建表头
            // HSSF row heights are in twentieths of a point: 20 * 20 = 400, a 20-point row.
            row_title.setHeight((short)(20 * 20));//设置标题行高
            row_head.setHeight((short)(20 * 20));//设置表头行高
            //根据说明按"；"分成的段数确定说明行的行高
            String exlpain=(String)list.get(1).get(0);
            // One 20-point line per segment split at the full-width semicolon: "a；b；c" gives 3, so
            // the height is 3 * 400 = 1200, i.e. 60 points.
            int length=exlpain.split("；").length;
            row_explain.setHeight((short)(length * 20 * 20));//设置说明行行高
            //设置样式
            HSSFCellStyle style = getCellStyle(HSSFCellStyle.BORDER_THIN);
            // Title and explanation cells are created in every column, though only column 0 gets
            // text, so borders span the merged width.
            for (int i=0;i<cellSize;i++) {//创建每一列
                HSSFCell cell_titile = row_title.createCell((short)i);//创建标题行
                HSSFCell cell_explain = row_explain.createCell((short)i);//创建说明行
                HSSFCell cell_head = row_head.createCell((short) i);//创建表头单元格
                if(i==0){
                    cell_titile.setCellValue(list.get(i).get(0).toString());//设置主标题
                    cell_explain.setCellValue(list.get(i+1).get(0).toString());//设置说明
                }
                cell_head.setCellValue(list.get(2).get(i).toString());//设置表头
                cell_titile.setCellStyle(style);//设置样式
                cell_explain.setCellStyle(getWrapStyle(true, HSSFCellStyle.BORDER_THIN));//设置自动换行
                cell_head.setCellStyle(style);//设置样式
                sheet.setDefaultColumnStyle((short)i,cellStyle);
                // Width is in 1/256ths of a character, so 6000 is about 23 characters.
                sheet.setColumnWidth((short) i, (short) 6000);
            }
            for(int i=0;i<dataVector.size();i++){//创建内容
                // Data row i goes to sheet row i + 3, the 4th row onward.
                HSSFRow row_data=sheet.createRow(i+3);//数据从第4行开始
                // Each element must be a Vector with non-null values, because every value goes
                // through toString.
                Vector vector=(Vector) dataVector.get(i);
                for(int j=0;j<vector.size();j++){//创建列
                    HSSFCell cell_data=row_data.createCell((short)j);//创建单元格
                    cell_data.setCellValue(vector.get(j).toString());//设置单元格值
                    cell_data.setCellStyle(style);//设置样式
                }
            }

            //合并标题行
            Region region_title = new Region(0,(short)(0), 0, (short)(cellSize-1));
            // With four headers this merges columns 0 to 3, so the text in column 0 stretches
            // across the header width.
            sheet.addMergedRegion(region_title);
            //合并说明行
            Region region_explain= new Region(1,(short)(0), 1, (short)(cellSize-1));
            sheet.addMergedRegion(region_explain);
            // FileOutputStream creates or truncates the file, and try-with-resources closes it
            // even if write throws. Only FileNotFoundException and IOException become -1; other
            // exceptions propagate to the caller.
            try (FileOutputStream fileOut = new FileOutputStream(file.getPath())) {//创建流
                wb.write(fileOut);
            }
        } catch (FileNotFoundException e) {
            logger.error("导出excel时发生错误："+e.toString());
            result=-1;
        } catch (IOException e) {
            logger.error("导出excel时发生错误："+e.toString());
            result=-1;
        }
        return  result;
    }

        /** 单元格样式
     * @param borderStyle 边框样式
     */
    public HSSFCellStyle getCellStyle(short borderStyle) {
        HSSFCellStyle style = wb.createCellStyle();
        style.setBorderBottom(borderStyle);//下部框
        style.setBorderLeft(borderStyle);//左部框
        style.setBorderRight(borderStyle);//右部框
        style.setBorderTop(borderStyle);//上部框
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 居中
        style.setVerticalAlignment((short) 1);
        return style;
    }

        /** 自动换行
     * @param isWrap 是否自动换行
     * @param borderStyle 边框样式
     */
    public HSSFCellStyle getWrapStyle(boolean isWrap, short borderStyle) {
        HSSFCellStyle style = wb.createCellStyle();
        style.setBorderBottom(borderStyle);
        style.setBorderLeft(borderStyle);
        style.setBorderRight(borderStyle);
        style.setBorderTop(borderStyle);
        style.setVerticalAlignment((short) 1);
        style.setWrapText(isWrap);
        return style;
    }

       /**
     * 文件选择过滤器，限制为xls文件
     */
    class MyFileFilter extends FileFilter {

        String[] ends = {".xls"};

        //实现FileFilter类的accept方法
        @Override
        public boolean accept(File file) {
            // Directories always pass so the user can navigate. Files pass when the lower-cased
            // name ends with an entry of ends, so "A.XLS" is listed.
            boolean bo = true;
            if (!file.isDirectory()) {
                for (int i = 0; i < ends.length; i++) {
                    if (file.getName().toLowerCase().endsWith(ends[i])) {
                        return bo;
                    }
                }
                bo = false;
            }
            return bo;
        }

        @Override
        public String getDescription() {
            return "xls";
        }
    }

    /**
     * 获取文件的扩展名，没有扩展名时返回原字符串
     */
    public static String getExtension(String f) {
        // Takes the text after the last dot of the whole string: "x.xls" gives "xls",
        // "C:/a.b/file" gives "b/file", and null or "" come back unchanged.
        String ext = f;
        if (f != null && f.length() > 0) {
            int i = f.lastIndexOf('.');
            if (i > -1 && i < f.length()) {
                ext = f.substring(i + 1, f.length());
            }
        }
        return ext;
    }

   /**
     * 放置数据到Vector里面
     */
    public void setDataToFile(Vector dataVector){
       // Only the reference is stored; rows are read when creatExcelFile runs, so call this before
       // fileExporDialog.
       this.dataVector= dataVector;
    }

       /* 文件导出对话框,无默认值
        * @param list,平时传需要导出的excel页的值，还有表头
        */
    public void fileExporDialog(List list,String showMessage){
        this.showMessage=showMessage;
        this.fileExporDialog(list);
    }
}
