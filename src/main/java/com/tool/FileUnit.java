/*
 * Plain file helpers for copying, recursive deletion and writing text as UTF-8 bytes.
 */
package com.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class FileUnit {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 复制文件，目标目录不存在时先建好；失败时抛出 RuntimeException。 */
	public static void copyFile(String from, String to) {
		File dest = new File(to);
		// A bare file name has no parent, so mkdirs runs only when there is one.
		if (dest.getParentFile() != null)
			dest.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void DeleteFileOrFolder(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are deleted
		// first because a directory must be empty before delete succeeds.
		File[] children = file.listFiles();
		if (children != null)
			for (File f : children)
				DeleteFileOrFolder(f);
		file.delete();
	}

	/** 每个元素是一行(自带换行)。带 UTF-8 BOM，表格软件能认出中文。 */
	public static boolean exportCSV(File file, List<String> lines) {
		try (OutputStream out = new FileOutputStream(file)) {
			// Written once before any line, so the BOM sits only at the start of the file.
			out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
			for (String line : lines)
				out.write(line.getBytes(UTF8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void saveFileFromBytes(String content, String path) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(content.getBytes(UTF8));
		}
	}
}
