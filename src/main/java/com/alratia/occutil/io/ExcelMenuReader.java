/*
 * Reads menu entries from the first sheet of a binary Excel workbook with Apache POI, turning each
 * row into one MenuData. Fixed column positions pick the field: index, name, four icon paths
 * loaded as class-path resources relative to parentFrame's class, class name and type.
 */
package com.alratia.occutil.io;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelMenuReader {
    private static Logger logger = Logger.getLogger(ExcelMenuReader.class.getName());

    /**
     * Row 0 is a header and is skipped. Each later row becomes one MenuData, in row order; blank
     * rows and empty cells are skipped. On IOException the error is logged and an empty list is returned.
     */
    public static List<MenuData> getMenuData(InputStream file,Component parentFrame){
        List<MenuData> reList=new ArrayList<>();
        try{
            HSSFWorkbook wb=new HSSFWorkbook(file);
            HSSFSheet sheet=wb.getSheetAt(0);	//不关心有几个工作簿
            // getLastRowNum is zero-based, so the loop bound l_row + 1 still includes the last
            // row.
            int l_row = sheet.getLastRowNum();		//工作表最后一行的索引
            //-------------------数据格式--------
            DecimalFormat decf = new DecimalFormat();
            decf.setMaximumFractionDigits(0);
            decf.setMinimumFractionDigits(0);
            for(int i=1;i<l_row+1;i++){
                MenuData data=new MenuData();
                HSSFRow rowData=sheet.getRow(i);
                if (rowData == null) {
                    continue;
                }
                // getLastCellNum is one past the last cell index, so j reaches every cell; columns
                // beyond index 7 fall to the default case and are ignored.
                short column=rowData.getLastCellNum();
                for(int j=0;j<column;j++){
                    HSSFCell cellData=rowData.getCell((short)j);
                    if (cellData == null) {
                        continue;
                    }
                    switch (j){
                        case 0:
                            data.setIndex(Integer.valueOf(decf.format(Float.valueOf(cellData.toString()))));
                            break;
                        case 1:
                            data.setMenuName(cellData.toString().trim());
                            break;
                        case 2:
                            // getResource resolves the path against the package of parentFrame's
                            // runtime class unless the path starts with "/".
                            data.setDisabledIcon(new ImageIcon(parentFrame.getClass().getResource(
                                    cellData.toString().trim())));
                            break;
                        case 3:
                            data.setNormalIcon(new ImageIcon(parentFrame.getClass().getResource(
                                    cellData.toString().trim())));
                            break;
                        case 4:
                            data.setMouseOnIcon(new ImageIcon(parentFrame.getClass().getResource(
                                    cellData.toString().trim())));
                            break;
                        case 5:
                            data.setClickedIcon(new ImageIcon(parentFrame.getClass().getResource(
                                    cellData.toString().trim())));
                            break;
                        case 6:
                            data.setClassName(cellData.toString().trim());
                            break;
                        case 7:
                            data.setType(Integer.valueOf(decf.format(Float.valueOf(cellData.toString()))));
                            break;
                        default:
                            break;
                    }
                }
                // A row that exists but has no filled cells still adds a MenuData on which no
                // setter was called.
                reList.add(data);
            }
        }catch (IOException ex){
            logger.error("从Excel导入菜单信息时发生错误："+ex);
        }
        return reList;
    }
}
