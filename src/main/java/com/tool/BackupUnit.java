package com.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BackupUnit {
	/** 复制文件(如选作封面的图片)，失败返回 false。 */
	public static boolean copyFile(String from, String to) {
		File dest = new File(to);
		if (dest.getParentFile() != null)
			dest.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
