/*
 * Reads and writes a GBK-encoded INI file made of [section] headers and variable=value lines,
 * where text after ';' is a comment. The instance methods pass the stored file name to the static
 * synchronized getConfigurationSyn and setConfigurationSyn, so calls to those two from any
 * instance are serialized on the class lock; delSection and getIniMap do not take that lock. The
 * scans track whether the current line and the previous line are inside the wanted section, so a
 * missing variable can be inserted just before the next header or at the end of the file. Every
 * change rebuilds the whole file in memory, and writeToFile swaps it in through a temporary file
 * that tryFile restores from if the main file is missing.
 */
package com.alratia.occutil.collection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 
 * @ClassName: ConfigIniFile
 * @Description: INI格式配置文件操作类
 */
public class ConfigIniFile {
	// log4j
	static Logger logger = Logger.getLogger(ConfigIniFile.class.getName());
	String myfileName = "";
	/**
	 * The temp file name is the file name with this appended, for example "a.ini" becomes
	 * "a.initemp".
	 */
	static final String fileNameSuffix = "temp";

	public ConfigIniFile(String fileName) {
		myfileName = fileName;
	}

	public String getConfiguration(String section, String variable,
			String defaultValue) throws IOException {
		return getConfigurationSyn(myfileName, section, variable, defaultValue,
				"");
	}

	public boolean setConfiguration(String section, String variable,
			String value) throws IOException {
		return setConfigurationSyn(myfileName, section, variable, value, "");
	}

	public String getConfiguration(String section, String variable,
			String defaultValue, String deafaultNotes) throws IOException {
		return getConfigurationSyn(myfileName, section, variable, defaultValue,
				deafaultNotes);
	}

	public boolean setConfiguration(String section, String variable,
			String value, String deafaultNotes) throws IOException {
		return setConfigurationSyn(myfileName, section, variable, value,
				deafaultNotes);
	}

	/**
	 * 
	 * @param fileName
	 *        配置文件名
	 * @param section
	 *        配置文件段名
	 * @param variable
	 *        段标签
	 * @param defaultValue
	 *        默认值
	 * @param defaultNotes
	 *        默认注释
	 * @throws IOException
	 *         抛出
	 * @Description: 如果存在返回指定配置值，否则将默认值写入配置文件
	 */
	public static synchronized String getConfigurationSyn(String fileName,
			String section, String variable, String defaultValue,
			String defaultNotes) throws IOException {
		String strLine, value = "", allLine, fileContent = "";
		// With variable port, default 80 and empty notes, this is "port=80;//\r\n".
		String newLine = variable + "=" + defaultValue + ";" + "//"
				+ defaultNotes + "\r\n";// 写入默认的配置与注释
		boolean isInSection = false; // 表示是否在对应的section段中
		boolean isInSectionLast = false; // 表示上一行数据是否在对应的section段中
		boolean isFindSection = false; // 表示是否找到section段
		boolean hasWrite = false; // 用于最后的判断，是否向配置文件中写入了默认值

		// 测试配置文件是否存在，不存在从temp中还源
		tryFile(fileName);

		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(new FileInputStream(fileName), "GBK"));

		try {
			while ((strLine = bufferedReader.readLine()) != null) { // 读取文件每行

				allLine = strLine; // 将原行（带";//"）拷贝给allLine

				// Everything from the first ';' on is dropped, so "port=80;//x" is matched as
				// "port=80".
				strLine = strLine.trim().split("[;]")[0]; // 去掉注释部分

				// Only a header line changes isInSection; other lines keep the state of the last
				// header seen.
				Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]"); // 正则表达式，判断是否为section段
				Matcher m = p.matcher(strLine);
				if (m.matches()) {
					// Pattern.quote makes regex characters in the section name match literally,
					// and spaces inside the brackets are allowed, so "[ net ]" matches section
					// "net".
					p = Pattern.compile("\\[\\s*" + Pattern.quote(section) + "\\s*\\]");
					m = p.matcher(strLine);
					if (m.matches()) { // 判断是否为指定的section段
						isInSection = true; // 是则将isInSection设置为true
					} else
						isInSection = false; // 反之设为false
				}

				if (isInSection) {
					isFindSection = true; // 表示找到第一个section字段，以判断后面是否处理变量
					strLine = strLine.trim();
					String[] strArray = strLine.split("="); // 正常情况下应把分隔符放到配置文件了
					// String.split drops trailing empty parts, so both "port" and "port=" land
					// here and return "".
					if (strArray.length == 1) {
						value = strArray[0].trim();
						if (value.equalsIgnoreCase(variable)) { // 比较是否为对应的variable值
							value = "";
							return value;
						}
					} else if (strArray.length == 2) {
						value = strArray[0].trim();
						if (value.equalsIgnoreCase(variable)) { // 比较是否为对应的variable值
							value = strArray[1].trim();
							return value;
						}
					} else if (strArray.length > 2) {
						value = strArray[0].trim();
						if (value.equalsIgnoreCase(variable)) { // 比较是否为对应的variable值
							value = strLine.substring(strLine.indexOf(("=")) + 1)
									.trim();
							return value;
						}
					}
				} else {
					// This happens only at a header of another section right after the wanted one,
					// and the default is inserted before it. For example "[a] x=1 [b]" read for
					// a.y becomes "[a] x=1 y=def;// [b]".
					if (isInSectionLast) { // 如果isInSection与isInSection_Last不等则看后面一行是否在对应的section段中
						fileContent += newLine; // 不在则表示对应的section段没有设定的variable值
						hasWrite = true; // 设定hasWrite为true，表示已经更新文件
					}
				}
				isInSectionLast = isInSection;
				fileContent += allLine + "\r\n"; // 用于插入variable行

			}

			// 表示文件结尾已到，更新配置文件
			if (!isFindSection) { // 如果最后一个section没有被找到或者文件中始终没有section段，则附加
				fileContent += "[" + section + "]\r\n";
				fileContent += newLine;
			} else if (!hasWrite) { // 如果最后一个section已经被找到，但是文件没有被更新，则更新
				// The file ended inside the wanted section, so the default goes at the very end.
				if (isInSectionLast) {
					fileContent += newLine;
				}
			}

			bufferedReader.close();
			writeToFile(fileContent, fileName); // 将字串写入文件中
			// The file is rewritten only on this path; a found value returns early without
			// writing.
			return defaultValue;
		} finally {

			// Closing a BufferedReader a second time has no effect, so the close above and this
			// one can both run.
			bufferedReader.close();
		}

	}

	/**
	 * 
	 * @param fileName
	 *        配置文件名
	 * @param section
	 *        配置文件段名
	 * @param variable
	 *        段标签
	 * @param value
	 *        新值
	 * @param Notes
	 *        注释
	 * @throws IOException
	 *         抛出
	 * @Description: 设置指定配置值并写入配置文件
	 */
	public static synchronized boolean setConfigurationSyn(String fileName,
			String section, String variable, String value, String Notes)
			throws IOException {
		String strLine, allLine;
		// Stays ";" unless a matching line supplies its own comment.
		String newLine = "", fileContent = "", getValue, remarkStr = ";"; // 注释
		boolean isInSection = false; // 表示是否在对应的section段中
		boolean isInSectionLast = false; // 表示上一行数据是否在对应的section段中

		tryFile(fileName);
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(new FileInputStream(fileName), "GBK"));

		try {
			while ((allLine = bufferedReader.readLine()) != null) { // 读取文件每行

				// Lines up to the match are written back trimmed; lines copied after it keep their
				// original form.
				allLine = allLine.trim();
				strLine = allLine.split(";")[0];

				Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]"); // 正则表达式，判断是否为section段
				Matcher m = p.matcher(strLine);
				if (m.matches()) {
					p = Pattern.compile("\\[\\s*" + Pattern.quote(section) + "\\s*\\]");
					m = p.matcher(strLine);
					if (m.matches()) {// 判断是否为指定section段
						isInSection = true; // 是则将isInSection设置为true
					} else
						isInSection = false; // 反之设为false
				}

				if (isInSection) {
					// The key keeps its existing case in the rewritten line, even though matching
					// ignores case.
					getValue = strLine.trim().split("=")[0].trim();
					if (getValue.equalsIgnoreCase(variable)) {
						// Keeps the comment up to the next ';'. For "port=80;//old", setting 8080
						// with empty Notes gives "port=8080;//old", and with Notes "new" gives
						// "port=8080;//new".
						if (allLine.split("[;]").length > 1) {
							remarkStr = ";" + allLine.split(";")[1];
						} else {
							remarkStr = ";";
						}

						newLine = getValue + "=" + value + "" +

								(Notes.isEmpty() ? remarkStr : ";" + "//"
										+ Notes);

						fileContent += newLine + "\r\n";

						while ((allLine = bufferedReader.readLine()) != null) { // 写完单条，全部插入缓冲区
																				// ，退出这次循环
							fileContent += allLine + "\r\n";
						}
						bufferedReader.close();
						writeToFile(fileContent, fileName); // 将字串写入文件中
						return true;
					}
				} else {
					// The section ended at another header without the variable, so the new line
					// goes before that header, and the rest is copied.
					if (isInSectionLast) { // 如果isInSection与isInSection_Last上一行数据等则看后面一行是否在对应的section段中
						newLine = variable + "=" + value + "" +

						(Notes.isEmpty() ? remarkStr : ";" + "//" + Notes);

						fileContent += newLine + "\r\n";
						fileContent += allLine + "\r\n";
						while ((allLine = bufferedReader.readLine()) != null) { // 写完单条，全部插入缓冲区
																				// ，退出这次循环
							fileContent += allLine + "\r\n";
						}
						bufferedReader.close();
						writeToFile(fileContent, fileName); // 将字串写入文件中
						return true;
					}
				}
				isInSectionLast = isInSection;
				fileContent += allLine + "\r\n";

			}

			// 文件未被更新
			if (!isInSection) {
				newLine = "[" + section + "]\r\n";
				fileContent += newLine;
				newLine = variable + "=" + value + "" +

				(Notes.isEmpty() ? remarkStr : ";" + "//" + Notes) + "\r\n";

				fileContent += newLine;
				bufferedReader.close();
				writeToFile(fileContent, fileName); // 将字串写入文件中
				return true;
			} else { // 如果最后一个section已经被找到，但是文件没有被更新，则更新
				// The file ended inside the section without the variable, so the line is added
				// last.
				newLine = variable + "=" + value + ""
						+

						(Notes.isEmpty() ? remarkStr : ";" + "//" + Notes)
						+ "\r\n";

				fileContent += newLine;
				bufferedReader.close();
				writeToFile(fileContent, fileName); // 将字串写入文件中
				return true;
			}
		} catch (IOException e) {
			throw e;
		} finally {

			bufferedReader.close();
		}

	}

	/**
	 * 
	 * @param sectionName
	 * @throws java.io.IOException
	 *         /** 删除配置文件指定段
	 */
	public void delSection(String sectionName) throws IOException {
		String strLine, allLine;
		String fileContent = "";
		BufferedReader bufferedReader = null;
		boolean inSection = false;
		try {
			bufferedReader = new BufferedReader(new FileReader(myfileName, Charset.forName("GBK")));
		} catch (FileNotFoundException ex) {
			logger.error(ex);
			return;
		}
		try {
			while ((allLine = bufferedReader.readLine()) != null) {
				strLine = allLine.trim();
				boolean isSection = strLine.split(";")[0].matches(
						"\\[\\s*" + Pattern.quote(sectionName) + "\\s*\\]");
				// Any line containing both '[' and ']' counts as a header here, so a line such as
				// "x=[1]" ends the removed range.
				if (strLine.contains("[") && strLine.contains("]")
						&& isSection) {
					inSection = true;
				}
				if (strLine.contains("[") && strLine.contains("]")
						&& !isSection) {
					inSection = false;
				}

				if (!inSection) {
					fileContent += strLine + "\r\n";
				}
			}
			bufferedReader.close();
			writeToFile(fileContent, myfileName);
		} catch (IOException ex) {
			throw ex;
		}
	}

	/**
	 * 
	 * @param fileName
	 * @return
	 * @throws java.io.IOException
	 *         /** 读取.ini文件的内容到hashmap中，文件不存在会自动创建
	 */
	public static HashMap<String, HashMap<String, String>> getIniMap(
			String fileName) throws IOException, Exception {
		String strLine; // 日志每行内容
		HashMap<String, HashMap<String, String>> hmIni = new HashMap<String, HashMap<String, String>>(); // ini配置文件内容总Map
		String oneSectionName = ""; // 一段的名称
		HashMap<String, String> oneSectionMap = new HashMap<String, String>(); // 一段的内容Map
		File file = new File(fileName); // 判断文件是否存在，不存在则自动创建
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ex) {
				throw ex;
			}
		}

		BufferedReader bufferedReader = new BufferedReader(new FileReader(
				fileName, Charset.forName("GBK")));// 打开文件输入流

		try {
			while ((strLine = bufferedReader.readLine()) != null) {
				strLine = strLine.trim().split("[;]")[0]; // 去掉注释部分
				Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]"); // 正则表达式，判断是否为section段
				Matcher m = p.matcher(strLine);
				if (m.matches()) {
					// Lines before the first header are dropped when that header appears, because
					// the starting name "" is not stored then.
					if (!oneSectionName.equals(""))
						hmIni.put(oneSectionName, oneSectionMap);
					// The name is the text between the brackets, spaces included, so "[ net ]"
					// gives " net "; a repeated section name replaces the earlier map.
					oneSectionName = strLine.substring(1, strLine.length() - 1); // 获取新段名称
					oneSectionMap = new HashMap<String, String>();
				} else {
					// The split is on the first '=' only; "a = b" gives key "a " and value " b",
					// and a blank line adds key "" with value "".
					oneSectionMap.put(
							strLine.split("\\=", 2)[0],
							strLine.split("\\=", 2).length > 1 ? strLine.split("\\=", 2)[1]
									: ""); // 获取配置项名称及其值
				}
			}
		} finally {
			bufferedReader.close();
		}
		// The last section is stored here; in a file with no headers, all lines end up under the
		// name "".
		if (oneSectionName != null)
			hmIni.put(oneSectionName, oneSectionMap);

		return hmIni;

	}

	/**
	 * 
	 * @param fileName
	 *        判断文件是否存在
	 */
	private static void tryFile(String fileName) {

		File file = new File(fileName);
		File fileTemp = new File(fileName + fileNameSuffix);

		// 如果配置文件不存在，但是临时文件存在，从临时文件还原到正常文件
		if (!file.exists()) {
			if (fileTemp.exists()) {
				fileTemp.renameTo(file);
			} else {
				try {
					file.createNewFile();
				} catch (IOException ex) {
					logger.error(ex);
				}
			}
		}
	}

	/**
	 * 
	 * @param context
	 * @param fileName
	 *        /** 将字符串写入文件内
	 */
	private static void writeToFile(String context, String fileName)
			throws IOException {
		try {

			// The content goes fully to the temp file first, so the original is deleted only after
			// the new text is on disk.
			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(fileName
							+ fileNameSuffix), "GBK"));
			bufferedWriter.write(context);
			bufferedWriter.flush();
			bufferedWriter.close();
			File fileIni = new File(fileName);
			fileIni.delete();
			// Between the delete and this rename only the temp file exists, which is the state
			// tryFile recovers from.
			new File(fileName + fileNameSuffix).renameTo(fileIni);
		} catch (IOException ex) {
			logger.error(ex);
			throw ex;
		}
	}
}
