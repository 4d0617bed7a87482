/*
 * Builds SpreadsheetML workbooks with dom4j and sends files to an HTTP client. writeXMLForExcel
 * drives the build: createExcelDocument, then createSheet, setHeadRow and setData for each page,
 * then writeDocument. Static helpers read and rewrite XML files, and loadXMLNode resolves an
 * element by a slash path from the document, a stream or a file. Instance methods log through the
 * per-object logger; static ones print stack traces.
 */
package com.alratia.occutil.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * @Description : 生成xml 读写xml的一些操作
 */
public class XMLUtil {
    // 定义一个logger成员
    private Logger logger = null;

    /**
     * 获取日志类
     */
    public XMLUtil() {
        logger = Logger.getLogger(getClass().getName());
    }

    /***************************** 一般excel操作 *********************************************/
    /**
     * 将导出文件返回到前台
     */
    public void downLoadXML(HttpServletResponse response, String downLoadFilePath) throws IOException {
        // 设置response信息
        response.reset();
        response.setContentType("application/x-download");
        // The whole path, URL-encoded, becomes the suggested download name.
        String filedisplay = URLEncoder.encode(downLoadFilePath, "UTF-8");
        response.addHeader("Content-Disposition", "attachment;filename=" + filedisplay);
        // This second call replaces the content type set above.
        response.setContentType("application/force-download");
        FileInputStream fileInput = null;
        OutputStream output = null;
        try {
            output = response.getOutputStream();
            fileInput = new FileInputStream(downLoadFilePath);
            byte[] buffer = new byte[1024];
            int i = -1;
            // Copies in 1 KB chunks until read returns -1. Errors during the copy are only logged,
            // and the response stream is flushed but left open.
            while ((i = fileInput.read(buffer)) > 0) {
                output.write(buffer, 0, i);
            }
            output.flush();
        } catch (Exception e) {
            logger.error(e);
        } finally {
            if (fileInput != null)
                fileInput.close();
        }
    }

    /**
     * 新建工作表,并返回表对象Table
     *
     * @param document
     * @return
     */
    public Element createSheet(Document document, String sheetName) {
        // Each call appends a new Worksheet under the Workbook root and returns its Table, which
        // receives the rows.
        Element sheet = document.getRootElement().addElement("Worksheet");
        sheet.addAttribute("ss:Name", sheetName);
        Element table = sheet.addElement("Table");
        return table;
    }

    /**
     * 设置数据,自动循环生成列
     *
     * @param table
     * @param dataList 数据集合
     * @param pattern  日期格式化格式
     */
    public void setData(Element table, List dataList, String pattern, int... noCareFields) {
        // Each element must be a List or an Object[]. Indices listed in noCareFields are skipped
        // and later cells move left: noCareFields {1} turns [a, b, c] into cells a and c.
        Iterator it = dataList.iterator();//结果集
        Object[] values = null;
        Element row = null;
        Element data = null;
        while (it.hasNext()) {
            row = table.addElement("Row");
            Object t = it.next();
            if (t instanceof List) {
                values = ((List) t).toArray();
            } else {
                values = (Object[]) t;
            }
            for (int i = 0; i < values.length; i++) {
                if (noCareFields.length > 0) {
                    boolean isCare = true;
                    for (int j = 0; j < noCareFields.length; j++) {
                        if (i == noCareFields[j]) {
                            isCare = false;
                            break;
                        }
                    }
                    if (!isCare) {
                        continue;//跳出这次循环   
                    }
                }
                String fieldValue;
                Object value = values[i];
                //判断值是否为空
                if (value == null) {
                    fieldValue = "";
                    //判断是是否为日期类型
                } else if (value instanceof Date) {
                    Date date = (Date) value;
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                    fieldValue = sdf.format(date);
                } else {
                    fieldValue = value.toString();
                }
                data = row.addElement("Cell").addElement("Data");
                data.setAttributeValue("ss:Type", "String");
                data.setText(fieldValue);
            }
        }
    }

    /**
     * 设置表头
     */
    public void setHeadRow(Element table, String[] headers) {
        //构建表头
        Element headrow = table.addElement("Row");
        Element data;
        // Every header is written; noCareFields is not applied to this row.
        for (int k = 0; k < headers.length; k++) {
            data = headrow.addElement("Cell").addElement("Data");
            data.setAttributeValue("ss:Type", "String");
            data.setText(headers[k]);
        }
    }

    /**
     * 创建excel对象
     */
    public Document createExcelDocument() {
        //创建文档
        Document document = DocumentHelper.createDocument();
        //构建xml头
        HashMap map = new HashMap();
        map.put("progid", "Excel.Sheet");
        // The mso-application processing instruction marks the file as an Excel spreadsheet.
        document.addProcessingInstruction("mso-application", map);
        // 构建根节点
        Element rootElement = document.addElement("Workbook", "urn:schemas-microsoft-com:office:spreadsheet");
        rootElement.addAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
        rootElement.addAttribute("xmlns:x", "urn:schemas-microsoft-com:office:excel");
        rootElement.addAttribute("xmlns:ss", "urn:schemas-microsoft-com:office:spreadsheet");
        rootElement.addAttribute("xmlns:html", "http://www.w3.org/TR/REC-html40");
        return document;
    }

    /**
     * 将建好的文档写本地硬盘
     */
    public void writeDocument(Document document, String filePath) throws UnsupportedEncodingException, FileNotFoundException, IOException {
        //生成xml格式
        OutputFormat format = OutputFormat.createPrettyPrint();
        //生成xml文件
        XMLWriter output = new XMLWriter(new FileOutputStream(filePath), format);
        //生成
        output.write(document);
        //关闭流
        output.close();
    }

    /**
     * 生成到硬盘上
     *
     * @param dataset
     * @param headers
     * @param pattern
     * @param filePath
     * @return
     */
    public boolean writeXMLForExcel(List dataset, String[] headers, String pattern, String filePath, int... noCareFields) {
        try {
            //创建文档
            Document document = this.createExcelDocument();
            int sheetNums = 0;
            // Each sheet holds up to 60000 data rows plus a header. 130000 rows give 2 remainder
            // 10000, so 3 sheets: sheet0 holds rows 0-59999, sheet1 60000-119999, sheet2
            // 120000-129999.
            int rownum = 60000;
            if (dataset.size() % rownum == 0) {
                sheetNums = dataset.size() / rownum;
            } else {
                sheetNums = dataset.size() / rownum + 1;
            }
            if (sheetNums > 0) {
                for (int j = 0; j < sheetNums; j++) {
                    // The end index is capped at dataset.size() so the last, partial page stays in
                    // range.
                    List pageList = dataset.subList(j * rownum, (j * rownum + rownum) > dataset.size() ? dataset.size() : (j * rownum + rownum));
                    Element table = this.createSheet(document, "sheet" + j);
                    this.setHeadRow(table, headers);
                    this.setData(table, pageList, pattern, noCareFields);
                }
            } else {
                // An empty dataset still yields one sheet named "sheet" with just the header row.
                Element table = this.createSheet(document, "sheet");
                this.setHeadRow(table, headers);
            }
            //将文档写入文件
            this.writeDocument(document, filePath);
            return true;
        } catch (Exception ex) {
            logger.error("", ex);
            return false;
        }
    }

    /**
     * 创建不解析外部实体的SAXReader
     */
    private static SAXReader createSafeReader() {
        SAXReader reader = new SAXReader();
        try {
            // Disabling external entities and external DTD loading keeps the parser from fetching
            // files or URLs named in the document.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // 解析器不支持这些特性时保持默认设置
        }
        return reader;
    }

    /**
     * @param xmlPath : xml路径
     * @return Document
     */
    public static Document createXMLDoc(String xmlPath) {
        // Returns null when the file is missing or parsing fails.
        Document doc = null;
        File file = new File(xmlPath);
        if (file.exists()) { // 文件存在执行
            try {
                SAXReader sr = createSafeReader();
                doc = sr.read(new File(xmlPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return doc;
    }

    /**
     * @param doc
     * @param xmlPath
     * @return boolean
     */
    public static boolean updateXMLFile(Document doc, String xmlPath) {
        boolean yesno = false;
        if (doc != null && xmlPath != null) {
            try {
                OutputFormat xmlFmt = OutputFormat.createPrettyPrint();
                // Pretty-printed UTF-8 output. false means a null argument or an exception while
                // writing.
                xmlFmt.setEncoding("UTF-8");
                XMLWriter xmlWriter = new XMLWriter(new FileOutputStream(new File(xmlPath)), xmlFmt);
                xmlWriter.write(doc);
                xmlWriter.close();
                yesno = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            yesno = false;
        }
        return yesno;
    }

    /**
     * @Description:按节点路径加载XML节点(支持属性指定)
     */
    public static Element loadXMLNode(Document doc, String xmlPath) {
        // The path starts with "/" and is resolved from the root element, which the path does not
        // name: "/a/b" selects the only b child of the only a child of the root. A segment
        // "name.attr=value" picks the first name child whose attr equals value. Every "/" after
        // the first "=" is protected, so an attribute segment can only be the last one.
        if (!xmlPath.startsWith("/")) {
            throw new RuntimeException("XML have not root node error");
        }
        Element memberElm = null;
        try {
            if (doc == null) {
                return null;
            }
            // 属性值中的"/"先替换为"~$~"，避免被当作路径分隔符
            int eqIndex = xmlPath.indexOf("=");
            String noattr = eqIndex < 0 ? xmlPath
                    : xmlPath.substring(0, eqIndex) + xmlPath.substring(eqIndex).replace("/", "~$~");
            // "/config/db.name=x/y" becomes "$root/config/db.name=x~$~y", split into ["$root",
            // "config", "db.name=x~$~y"]. The last segment then seeks a db child whose name
            // attribute is "x/y".
            String xmlPath2 = "$root" + noattr;
            String[] names = xmlPath2.split("/");
            memberElm = null;
            for (int i = 0; i < names.length; i++) {
                String name = null;
                String attributeName = null;
                String attributeValue = null;
                // A dot at index 0, or no dot, means a plain name; a dot with no "=" after it
                // throws.
                if (names[i].indexOf(".") > 0) {
                    name = names[i].substring(0, names[i].indexOf("."));
                    String attname = names[i].substring(names[i].indexOf(".") + 1);
                    if (attname.indexOf("=") >= 0) {
                        attributeName = attname.substring(0, attname.indexOf("="));
                        String value = attname.substring(attname.indexOf("=") + 1);
                        value = value.replace("~$~", "/");
                        attributeValue = value;
                    } else {
                        throw new RuntimeException("XML attribute [" + names[i] + "]not exists error");
                    }
                } else {
                    name = names[i];
                }
                if (name.endsWith("$root")) {
                    memberElm = doc.getRootElement();
                } else {
                    List<Element> mlist = memberElm.elements(name);
                    if (attributeName != null) {
                        boolean finded = Boolean.FALSE;
                        for (Iterator it = mlist.iterator(); it.hasNext(); ) {
                            Element el = (Element) it.next();
                            String attrValue = el.attributeValue(attributeName);
                            if (attrValue != null && attrValue.equals(attributeValue)) {
                                memberElm = el;
                                finded = Boolean.TRUE;
                                break;
                            }
                        }
                        if (!finded) {
                            throw new RuntimeException("XML attribute [" + attributeValue + "] not exists error");
                        }
                        continue;
                    } else if (mlist.size() != 1) {
                        if (mlist.size() > 1) {
                            throw new RuntimeException("XML path not unique error");
                        } else {
                            throw new RuntimeException("XML node path error");
                        }
                    }
                    memberElm = mlist.get(0);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        }
        return memberElm;
    }

    /**
     * @param ins
     * @param xmlPath 节点路径
     * @return Element 元素
     * @Description: 按节点路径加载XML节点（仅指定路径可能大于一个XML节点）
     */
    public static Element loadXMLNode(InputStream ins, String xmlPath) {
        Element memberElm = null;
        SAXReader sr = createSafeReader();
        Document xmlDoc = null;
        try {
            // The stream is decoded as GBK whatever the XML declaration says, and a parse error
            // becomes a RuntimeException.
            InputStreamReader strInStream = new InputStreamReader(ins, "GBK");
            xmlDoc = sr.read(strInStream);
            memberElm = loadXMLNode(xmlDoc, xmlPath);
        } catch (DocumentException ex) {
            throw new RuntimeException("XML node path error" + ex.toString());
        } catch (UnsupportedEncodingException ex) {
        }
        return memberElm;
    }

    /**
     * @param xmlPath
     * @param xmlFile
     * @return Element
     * @Description:按节点路径加载XML节点(支持属性指定)
     */
    public static Element loadXMLNode(String xmlFile, String xmlPath) {
        // Checked before opening the file so a bad path fails early.
        if (!xmlPath.startsWith("/")) {
            throw new RuntimeException("XML have not root node error");
        }
        Element memberElm = null;
        File file = new File(xmlFile);
        if (!file.exists() || !file.isFile()) {
            throw new RuntimeException("XML file not exists error");
        }
        InputStream ins = null;
        try {
            ins = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
        }
        memberElm = loadXMLNode(ins, xmlPath);
        return memberElm;
    }


}
