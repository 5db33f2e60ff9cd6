/*
 * Reads and writes whole text files as UTF-8. Any IOException, a missing file included, is printed
 * and then swallowed: readFile returns an empty string and writeFile leaves the file unwritten,
 * and the caller is not told.
 */
package com.jaldelix.led.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 读写SD卡上的文本文件（UTF-8）
 */
public class FileUtil {

	/**
	 * 读出文件的全部内容，与写入时完全一致；读不到时返回空串
	 */
	public static String readFile(String path) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			FileInputStream fis = new FileInputStream(path);
			int len;
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			fis.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 目录不存在时先创建，再用content替换文件内容
	 */
	public static void writeFile(String content, String dirPath, String fileName) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// FileOutputStream truncates an existing file, so afterwards the file holds only
			// content.
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			fos.write(content.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
