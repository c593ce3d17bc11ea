/*
 * Writes a text to a fixed log file under the external storage root, replacing any earlier log.
 * The directory is created if missing and the old file is deleted, so the append-mode stream
 * starts on an empty file. Content is written as UTF-8, and any exception is printed and otherwise
 * ignored.
 */
package com.zenroro.idiary;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ErroLogger {
	public static void output(String content){
		File file = null;
		FileOutputStream out = null;
		OutputStreamWriter writer = null;
		try {
			new File(
					Environment.getExternalStorageDirectory().getPath()
							+ "/爱日记导出")
					.mkdirs();
			file = new File(
					Environment.getExternalStorageDirectory().getPath()
							+ "/爱日记导出/错误日志.txt");
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			out = new FileOutputStream(file.getPath(), true);
			writer = new OutputStreamWriter(out, "utf-8");
			writer.write(content);
			writer.flush();
			writer.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				writer.close();
				out.close();
			} catch (Exception e2) {
			}
		}
	}
}
