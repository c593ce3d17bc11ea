/*
 * Turns FileUnit.copyFile's RuntimeException on a failed copy into a false return.
 */
package com.tool;

public class BackupUnit {
	/** 复制文件(如选作封面的图片)，失败返回 false。 */
	public static boolean copyFile(String from, String to) {
		try {
			FileUnit.copyFile(from, to);
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}
}
