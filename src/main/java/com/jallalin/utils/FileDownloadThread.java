/*
 * Downloads one block of a file with an HTTP Range request and writes it at its offset in a local
 * file opened for read and write. When it finishes or hits an I/O failure, it marks itself
 * completed and hands the file path or DownloadFile.error to the listener.
 */
package com.jallalin.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载文件的一块：第 threadId 块（从 1 起），写完或失败时通知监听
 *
 */
public class FileDownloadThread extends Thread {
	private URL url;
	private File file;
	private int blockSize;
	/**
	 * Counts from 1, so block 1 starts at byte 0.
	 */
	private int threadId;
	private DownloadFile.DownloadFileListener listener;
	/**
	 * Both fields are volatile so other threads can poll progress and completion while run() is
	 * still going.
	 */
	private volatile int downloadLength = 0;
	private volatile boolean completed = false;

	public FileDownloadThread(URL url, File file, int blockSize, int threadId,
			DownloadFile.DownloadFileListener listener) {
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;
		this.threadId = threadId;
		this.listener = listener;
	}

	@Override
	public void run() {
		// For example, blockSize 1000 and threadId 3 give start 2000 and the range
		// bytes=2000-2999.
		int start = blockSize * (threadId - 1);
		String result = DownloadFile.error;
		try {
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Range", "bytes=" + start + "-" + (start + blockSize - 1));
			InputStream in = conn.getInputStream();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(start);
			byte[] buffer = new byte[4096];
			int len;
			while (downloadLength < blockSize
					&& (len = in.read(buffer, 0, Math.min(buffer.length, blockSize - downloadLength))) > 0) {
				raf.write(buffer, 0, len);
				downloadLength += len;
			}
			raf.close();
			in.close();
			// A stream that ends early still reports the path; comparing getDownloadLength() with
			// blockSize shows a short block.
			result = file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 失败也算结束，DownloadFile 不再等待
		completed = true;
		listener.onComplete(result);
	}

	public int getDownloadLength() {
		return downloadLength;
	}

	public boolean isCompleted() {
		return completed;
	}
}
