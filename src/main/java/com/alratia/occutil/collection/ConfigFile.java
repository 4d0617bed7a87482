/*
 * Keeps key/value settings in a java.util.Properties file. The constructor creates the parent
 * folders and an empty file if needed, then loads the file through an input stream that it keeps
 * open. A non-null ConfigFileStream is the sign that loading worked, and the getters and
 * setConfiguration check it. Every set writes all properties back to FilePath. The typed getters
 * read through getConfiguration(key, default): a missing or empty key is stored as its default,
 * and text that fails to parse yields the default. After close, reads return "" or the default and
 * writes return false.
 */
package com.alratia.occutil.collection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 
 * @ClassName: ConfigFile
 * @Description: 配置文件类，用于在文件系统上保存简单对象
 */
public class ConfigFile {

	/**
	 * Stays null if the file cannot be opened, which disables every later read and write.
	 */
	private InputStream ConfigFileStream = null;
	private Properties prop;
	private String FilePath;

	public ConfigFile(String filePath) {
		this.FilePath = filePath;
		// Taking the absolute path means getParentFile is non-null even for a bare name such as
		// "app.cfg", whose parent is the working folder.
		File file = new File(this.FilePath).getAbsoluteFile();
		try {
			try {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
			} catch (Exception e) {
				// 放过异常
			}

			if (!file.exists()) {
				file.createNewFile();
			}
			ConfigFileStream = new FileInputStream(file);
			prop = new Properties();
			prop.load(ConfigFileStream);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 
	 * @Description: 获取指定配置
	 * @param strKey
	 *        键
	 * @param defaultValue
	 *        默认值
	 * @return 如果存在则为键值，否则为默认值
	 */
	public String getConfiguration(String strKey, String defaultValue) {

		String strValue = "";

		// A key that is absent (null) or set to "" is overwritten in the file with defaultValue.
		// For example, a key that is not in the file with default "8080" writes k=8080 and returns
		// "8080".
		strValue = getConfiguration(strKey);
		if (strValue == null || strValue.length() == 0) {
			setConfiguration(strKey, defaultValue);
		}
		if (strValue == null || strValue.length() == 0) {
			strValue = defaultValue;
		}
		return strValue;
	}

	/**
	 * 
	 * @Description: 获取指定配置
	 * @param strKey
	 *        键
	 * @return 如果存在则为键值；键不存在为null，配置文件未打开为空字符串""
	 */
	public String getConfiguration(String strKey) {

		String strValue = "";

		if (ConfigFileStream != null) {
			// Properties.getProperty returns null for an absent key, which is how null reaches
			// callers.
			strValue = prop.getProperty(strKey);
		}

		return strValue;
	}

	/**
	 * 
	 * @Description: 设置指定配置
	 * @param strKey
	 *        键
	 * @param strValue
	 *        键值
	 */
	public boolean setConfiguration(String strKey, String strValue) {

		// | 不存在配置文件
		if (ConfigFileStream == null)
			return false;

		try {
			// The new value is set in memory first; if writing fails it is still kept there but
			// not in the file.
			prop.setProperty(strKey, strValue);
			FileOutputStream fos = new FileOutputStream(FilePath);
			// store rewrites the whole file with every key, not only the changed one.
			prop.store(fos, null);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 
	 * @Description: 获取配置文件中整型键对应的键值
	 * @param strKey
	 *        键
	 * @param defaultValue
	 *        默认值
	 */
	public int getInteger(String strKey, int defaultValue) {
		// The default is written back as text when the key is missing. Text that fails to parse
		// returns the default but stays in the file: stored "abc" with getInteger("k", 5) gives 5
		// and leaves "abc".
		String tempValue = getConfiguration(strKey, defaultValue + "");
		int tempi = defaultValue;
		try {
			if (tempValue.length() == 0) {
				tempi = defaultValue;
			} else {
				tempi = Integer.valueOf(tempValue);
			}
		} catch (Exception e) {
			tempi = defaultValue;
		}
		return tempi;
	}

	/**
	 * 
	 * @param strKey
	 *        键
	 * @param defaultValue
	 *        默认值
	 * @Description: 获取配置文件中长整型键对应的键值
	 */
	public long getLong(String strKey, long defaultValue) {
		String tempValue = getConfiguration(strKey, defaultValue + "");
		long tempi = defaultValue;
		try {
			if (tempValue.length() == 0) {
				tempi = defaultValue;
			} else {
				tempi = Long.valueOf(tempValue);
			}
		} catch (Exception e) {
			tempi = defaultValue;
		}
		return tempi;
	}

	/**
	 * 
	 * @param strKey
	 *        键
	 * @param defaultValue
	 *        默认值
	 * @Description: 获取配置文件中布尔型键对应的键值
	 */
	public boolean getBoolean(String strKey, boolean defaultValue) {
		String tempValue = getConfiguration(strKey, defaultValue + "");
		// Boolean.valueOf gives true only for "true" in any case; any other text such as "yes"
		// gives false, not the default.
		Boolean tempi = Boolean.valueOf(false);
		try {
			if (tempValue.length() == 0) {
				tempi = defaultValue;
			} else {
				tempi = Boolean.valueOf(tempValue);
			}
		} catch (Exception e) {
			tempi = defaultValue;
		}
		return tempi.booleanValue();
	}

	/**
	 * 
	 * @param strKey
	 *        键
	 * @param defaultValue
	 *        默认值
	 * @Description: 获取配置文件中单精度浮点型键对应的键值
	 */
	public float getFloat(String strKey, float defaultValue) {
		// The default is stored in Float.toString form, for example 1f becomes "1.0".
		String tempValue = getConfiguration(strKey, defaultValue + "");
		float tempi = defaultValue;
		try {
			if (tempValue.length() == 0) {
				tempi = defaultValue;
			} else {
				tempi = Float.valueOf(tempValue);
			}
		} catch (Exception e) {
			tempi = defaultValue;
		}
		return tempi;
	}

	/**
	 * 
	 * @Description: 关闭文件操作连接并设为空
	 */
	public void close() {
		// Nulling both fields marks the object unopened, so a second close does nothing.
		try {
			if (ConfigFileStream != null) {
				ConfigFileStream.close();
				ConfigFileStream = null;
				prop = null;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
