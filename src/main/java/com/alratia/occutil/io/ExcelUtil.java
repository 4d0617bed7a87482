/*
 * Reads each sheet of the .xls file at path into nested lists of trimmed cell strings, one list
 * per sheet holding one list per row. getExcelData opens the file again on each call, so setPath
 * between calls switches the source.
 */
package com.alratia.occutil.io;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelUtil {

    private String path;

    public ExcelUtil(String path) {

        this.path = path;

    }

    public List getExcelData() throws FileNotFoundException, IOException {

        List list = new ArrayList();

        FileInputStream inFile = new FileInputStream(path);

        HSSFWorkbook book = new HSSFWorkbook(inFile);

        int numberOfSheets = book.getNumberOfSheets();

        for (int i = 0; i < numberOfSheets; i++)

        {

            List sheetList = new ArrayList();

            HSSFSheet sheet = book.getSheetAt(i);

            HSSFRow hssfRow = sheet.getRow(0);
             // A sheet without row 0 is left out, so result indexes need not match sheet indexes.
             if (hssfRow != null) {                  //跳过首行为空的sheet
            	 
            	 // getLastCellNum is one past the last cell index of row 0, so row 0 fixes every
            	 // row's width: longer rows are cut, and shorter ones are padded with "".
            	 short column = sheet.getRow(0).getLastCellNum();

                 int row = sheet.getLastRowNum();
            	 
                 for (int j = 0; j <= row; j++)
                 {

                     List rowList = new ArrayList();

                     HSSFRow rown = sheet.getRow(j);
                     // Missing rows are skipped rather than added as empty lists, so the rows
                     // after them move up.
                     if (rown != null) {

                         for (int k = 0; k < column; k++)

                         {

                             HSSFCell cell = rown.getCell((short) k);

                             rowList.add(cell == null ? "" : cell.toString().trim());

                         }

                         sheetList.add(rowList);

                     }

                 }
                 list.add(sheetList);
             }

        }

        inFile.close();

        return list;

    }


    public String getPath() {

        return path;

    }

    public void setPath(String path) {

        this.path = path;

    }


}
