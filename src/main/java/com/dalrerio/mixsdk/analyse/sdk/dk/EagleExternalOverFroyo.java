package com.dalrerio.mixsdk.analyse.sdk.dk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.utils.ExternalOverFroyoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads and writes a single file placed in the disk cache directory.
 * 
 */
public class EagleExternalOverFroyo {

	/**
	 * Singleton whose file is fixed by the uniqueName of the first getInstance call. Later names
	 * are ignored.
	 */
	private static EagleExternalOverFroyo mEagleExternalOverFroyo;
	private Context context;
	private File cacheFile = null;

	private EagleExternalOverFroyo(Context context, String uniqueName) {
		this.context = context;
		createExternalFile(uniqueName);
	}

	public static EagleExternalOverFroyo getInstance(Context context,
			String uniqueName) {
		if (mEagleExternalOverFroyo == null)
			mEagleExternalOverFroyo = new EagleExternalOverFroyo(context,
					uniqueName);
		return mEagleExternalOverFroyo;
	}

	/**
	 * Create a file system
	 * 
	 * @param uniqueName
	 *            uniqueName is a file name
	 */
	public void createExternalFile(String uniqueName) {
		// An empty name leaves cacheFile null, and read() and write() then throw RuntimeException.
		if (TextUtils.isEmpty(uniqueName)) {
			Log.i(Const.TAG, "the uniqueName not allow be null...");
		} else {
			cacheFile = ExternalOverFroyoUtils
					.getDiskCacheDir(context, "");
			// create folder
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			String cacheFilePath = cacheFile.getAbsolutePath() + File.separator
					+ uniqueName;
			Log.d(Const.TAG, "cacheFilePath : "
					+ cacheFilePath);
			cacheFile = new File(cacheFilePath);
			// create file
			if (!cacheFile.exists()) {
				try {
					cacheFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Write the data to a local file
	 * 
	 * @param content
	 *            写出的内容
	 */
	public void write(String content) {
		if (cacheFile == null) {
			throw new RuntimeException("write the external file is null...");
		}

		FileOutputStream fos = null;
		try {
			// The stream opens without append, so each write replaces the whole file content.
			fos = new FileOutputStream(cacheFile);
			fos.write(content.getBytes());
			fos.close();
			Log.d(Const.TAG, "write success \uff1a "
					+ content);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Reading data from the local file
	 * 
	 * @return the file content, or null if it can't be read
	 */
	public String read() {
		if (cacheFile == null) {
			throw new RuntimeException("read the external file is null...");
		}
		FileReader fr;
		BufferedReader br = null;
		try {
			fr = new FileReader(cacheFile);
			br = new BufferedReader(fr);
			String readline = "";
			StringBuffer sb = new StringBuffer();
			// Line breaks are dropped. An empty file returns "", and any read failure returns
			// null.
			while ((readline = br.readLine()) != null) {
				sb.append(readline);
			}
			// closes the current file
			br.close();
			return sb.toString();
		} catch (Exception e) {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e1) {
			}
		}
		return null;
	}
}
