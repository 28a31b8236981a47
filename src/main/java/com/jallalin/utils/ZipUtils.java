/*
 * Extracts zip entries into a folder and creates directories as needed. upZipFile closes the file
 * stream it opens. unzip leaves the caller's stream open and only logs I/O errors.
 */
package com.jallalin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	/**
	 * 解压 zip 文件到指定目录
	 */
	public static void upZipFile(String zipFile, String folderPath) throws ZipException, IOException {
		InputStream in = new FileInputStream(zipFile);
		try {
			unzipStream(in, folderPath);
		} finally {
			// Closed even when extraction throws.
			in.close();
		}
	}

	/**
	 * 解压 zip 流到指定目录
	 */
	public static void unzip(InputStream in, String folderPath) {
		try {
			unzipStream(in, folderPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void unzipStream(InputStream in, String folderPath) throws IOException {
		ZipInputStream zis = new ZipInputStream(in);
		byte[] buffer = new byte[4096];
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			// Entry names resolve relative to folderPath, and an existing file with the same name
			// is overwritten.
			File file = new File(folderPath, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Parents are created here because a zip may list a file without an entry for its
			// directory.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			int len;
			while ((len = zis.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
		}
	}
}
