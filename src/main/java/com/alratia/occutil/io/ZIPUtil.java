/*
 * Packs files and directory trees into zip archives and extracts archives back to disk, logging
 * failures and returning false rather than throwing. Both public zip overloads open one
 * ZipOutputStream and pass each top-level file to the private recursive zip, which writes entries
 * named by relative path and returns their names joined by "; " for a debug log. The stream is
 * closed in finally. unzip first checks that the archive can be renamed onto itself, then walks
 * every entry, skips names resolving outside the destination, creates parent directories and
 * copies file bytes.
 */
package com.alratia.occutil.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * 压缩操作类
 * 
 */
public class ZIPUtil {
	/**
	 * 日志
	 */
	private static Logger logger = Logger.getLogger(ZIPUtil.class);

	/**
	 * Copy buffer size used only by unzip; the private zip allocates its own 4096-byte buffer.
	 */
	private final static int BUFFEREDSIZE = 8096;

	/**
	 * 实现简单的文件压缩
	 * 
	 * @param zipFileName
	 *            生成压缩包绝对路径
	 * @param inputFile
	 *            生压缩包所有的文件
	 * @return 是否压缩成功
	 */
	public static boolean zip(String zipFileName, File inputFile) {
		// 构建一个ZipOutputStream实例，SO我们来创建一个压缩文件
		ZipOutputStream out = null;
		boolean result = false;
		// Errors are logged and false is returned.
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFileName));
			// 精确压缩文件
			String resultstr = ZIPUtil.zip(out, inputFile, inputFile.getName());
			logger.debug("压缩文件：" + resultstr + " 生成压缩文件 " + zipFileName);
			// Set only after every entry is written.
			result = true;
		} catch (Exception ex) {
			logger.error("压缩文件出错:", ex);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				logger.error("文件流关闭出错", e);
				// A close failure also yields false, because closing a ZipOutputStream writes the
				// archive's trailing data.
				result = false;
			}
		}
		return result;
	}

	/**
	 * 实现简单的文件压缩
	 * 
	 * @param zipFileName
	 *            生成压缩包绝对路径
	 * @param inputFile
	 *            生压缩包所有的文件
	 * @return 是否压缩成功
	 */
	public static boolean zip(String zipFileName, Collection<File> inputFile) {
		// 构建一个ZipOutputStream实例，SO我们来创建一个压缩文件
		ZipOutputStream out = null;
		boolean result = false;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFileName));
			StringBuilder sb = new StringBuilder("压缩文件：");
			// 精确压缩文件
			for (File f : inputFile)
				sb.append(ZIPUtil.zip(out, f, f.getName()));

			// Drops the space of the last "; " separator before appending the archive name.
			sb.deleteCharAt(sb.length() - 1).append(" 生成压缩文件 " + zipFileName);
			logger.debug(sb);
			result = true;
		} catch (Exception ex) {
			logger.error("压缩文件出错:", ex);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				logger.error("文件流关闭出错", e);
				result = false;
			}
		}
		return result;
	}

	/**
	 * 精确地压缩文件
	 * 
	 * @param out
	 *            目标文件输出流
	 * @param f
	 *            源文件
	 * @param base
	 *            压缩包内的条目名
	 * @throws Exception
	 */
	private static String zip(ZipOutputStream out, File f, String base)
			throws Exception { // 方法重载
		// 如果路径为文件
		if (!f.isDirectory()) {
			// 创建压缩文件的目标文件
			out.putNextEntry(new ZipEntry(base));
			try (FileInputStream in = new FileInputStream(f)) { // 关闭输入流
				byte[] buffer = new byte[4096];
				int b;
				while ((b = in.read(buffer)) != -1)
					out.write(buffer, 0, b);

				// Closing the entry inside the try ends it before the next putNextEntry call.
				out.closeEntry();
			}

			// 返回压缩文件名
			return base + "; ";
		} else {
			// Writes a directory entry ending in "/" so empty folders survive, then recurses with
			// child names prefixed by base; a folder "a" holding "b.txt" yields entries "a/" and
			// "a/b.txt".
			StringBuilder sb = new StringBuilder();
			// 取出文件夹中的文件（或子文件夹）
			File[] fl = f.listFiles();
			// 创建压缩文件的目标文件夹
			out.putNextEntry(new ZipEntry(base + "/"));
			// An empty base keeps children at the archive root instead of prefixing them with "/".
			base = base.length() == 0 ? "" : base + "/";
			// 递归子文件夹
			for (int i = 0; i < fl.length; i++)
				sb.append(ZIPUtil.zip(out, fl[i], base + fl[i].getName()));
			return sb.toString();
		}
	}

	/**
	 * 解压缩 zip 文件
	 * 
	 * @param zipFileName
	 *            传入zip文件名
	 * @param extPlace
	 *            解压缩目标路径
	 * @return 是否解压成功
	 */
	public static boolean unzip(String zipFileName, String extPlace) {
		boolean result = false;
		ZipFile zipFile = null;
		InputStream in = null;
		OutputStream os = null;

		// The destination is created before the lock check, so it exists even when nothing is
		// extracted.
		File dest = new File(extPlace);
		if (!dest.exists())
			dest.mkdirs();

		File file = new File(zipFileName);
		// A failed rename of the file onto itself is treated as the archive being locked, so
		// nothing is opened and false is returned.
		if (!file.renameTo(file)) {
			logger.debug(zipFileName + "文件被锁定，暂不操作");
			return result;
		} else {
			try {
				zipFile = new ZipFile(zipFileName);
				// The trailing separator makes the prefix check below reject names such as "../x"
				// and sibling folders whose names merely start with the destination's name.
				String destPath = dest.getCanonicalPath() + File.separator;
				StringBuilder sb = new StringBuilder(zipFileName + "解压到"
						+ extPlace + " 文件列表：");
				for (Enumeration<? extends ZipEntry> entries = zipFile
						.entries(); entries.hasMoreElements();) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					String zipEntryName = entry.getName();
					// 跳过会解压到目标路径之外的条目
					if (!new File(extPlace + File.separator + zipEntryName)
							.getCanonicalPath().startsWith(destPath))
						continue;
					sb.append(zipEntryName).append("; ");
					// For "a/b/c.txt" the loop creates extPlace/a/ and extPlace/a/b/, then writes
					// c.txt on the last segment.
					String[] names = zipEntryName.split("/");
					int length = names.length;
					String path = extPlace + File.separator;
					for (int v = 0; v < length; v++) {
						if (v < length - 1) {
							// 创建目录
							path += names[v] + "/";
							File fl = new File(path);
							fl.mkdirs();
						} else {
							// 处理文件
							// entry为文件夹类型 则不处理
							if (!zipEntryName.endsWith("/")) {
								in = zipFile.getInputStream(entry);
								File outentity = new File(extPlace
										+ File.separator + zipEntryName);
								if (outentity.exists())
									outentity.createNewFile();

								os = new FileOutputStream(outentity);
								int len;
								byte[] buf = new byte[BUFFEREDSIZE];
								while ((len = in.read(buf)) > 0)
									os.write(buf, 0, len);

								os.flush();
								// Each output file is closed after its copy; the finally block
								// handles streams still open when an error interrupts.
								os.close();
							} else {
								File fl = new File(extPlace + File.separator
										+ zipEntryName);
								fl.mkdirs();
							}
						}
					}
				}
				// Removes the ";" of the final "; ", leaving a trailing space.
				sb.deleteCharAt(sb.length() - 2);
				logger.debug(sb);
				result = true;
			} catch (Exception e) {
				logger.error("解压文件失败", e);
			} finally {
				if (zipFile != null)
					try {
						zipFile.close();
					} catch (IOException e) {
						// 忽略
					}

				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						// 忽略
					}

				if (os != null)
					try {
						os.close();
					} catch (IOException e) {
						// 忽略
					}
			}
		}
		return result;
	}
}
