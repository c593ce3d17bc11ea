/*
 * Writes a file or a directory tree into a zip archive, walking directories recursively and
 * copying each file in 8 KB chunks. The output stream is opened once in zip and closed by
 * try-with-resources after all entries are written.
 */
package com.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
	/** 把 src(文件或文件夹的内容)压缩到 zipPath，条目路径相对于 src。 */
	public static void zip(String src, String zipPath) throws IOException {
		// A single file is stored under its bare name. A directory's own name is left out, and
		// only its contents are added.
		File file = new File(src);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			if (file.isDirectory())
				addChildren(out, file, "");
			else
				addFile(out, file, file.getName());
		}
	}

	private static void addChildren(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File f : children) {
			if (f.isDirectory()) {
				// Each directory gets its own entry ending in "/", so empty folders survive in the
				// archive.
				out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				out.closeEntry();
				addChildren(out, f, prefix + f.getName() + "/");
			} else {
				addFile(out, f, prefix + f.getName());
			}
		}
	}

	private static void addFile(ZipOutputStream out, File f, String name) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(f)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		}
		out.closeEntry();
	}
}
