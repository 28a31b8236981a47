/*
 * Downloads a URL to a file on a background thread and reports the saved path or the error string
 * to a listener. execute starts a DownloadTask, which asks the server for the content length,
 * splits it into equal blocks and starts one FileDownloadThread per block, all given the same
 * target file. The task then polls the workers once a second until every one reports completion.
 * Worker callbacks pass up through the task to the wrapper built in execute, which replaces any
 * non-error value with the target file path.
 */
package com.jallalin.utils;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.HttpURLConnection;

public class DownloadFile {
    /**
     * Sentinel value that callers compare with equals to detect failure; Cache checks for the same
     * text.
     */
    public static String error = "error";

    private int threadNum; // 线程数量
    private String downloadUrl; // 下载路径
    private String filePath; // 保存路径
    private DownloadFileListener downloadListener; // 下载监听

    public DownloadFile(String downloadUrl, String filePath, int threadNum,
                        DownloadFileListener downloadListener) {
        this.downloadUrl = downloadUrl;
        this.threadNum = threadNum;
        this.filePath = filePath;
        this.downloadListener = downloadListener;
    }

    /**
     * 根据指定路径下载文件。
     */
    @SuppressLint("NewApi")
    public void execute() {
        // The task runs on its own thread, so execute returns at once and the listener fires later
        // from a worker thread.
        final String pathfile = filePath;
        final DownloadTask downloadTask = new DownloadTask(downloadUrl, threadNum, filePath,
                new DownloadFileListener() {
                    @Override
                    public void onComplete(String path) {
                        if (path.equals(error)) {
                            DownloadFile.this.downloadListener.onComplete(error);
                        } else {
                            // The worker's own message is discarded; success is reported as the
                            // file path given to the constructor.
                            DownloadFile.this.downloadListener.onComplete(pathfile);
                        }
                    }
                });
        downloadTask.start();
    }

    class DownloadTask extends Thread {
        private String downloadUrl;
        private int threadNum;
        private String filePath;
        private DownloadFileListener downloadListener;
        private int blockSize;

        public DownloadTask(String downloadUrl, int threadNum, String filePath,
                            DownloadFileListener downloadListener) {
            this.downloadUrl = downloadUrl;
            this.threadNum = threadNum;
            this.filePath = filePath;
            this.downloadListener = downloadListener;
        }

        @Override
        public void run() {
            FileDownloadThread[] threads = new FileDownloadThread[threadNum];
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the content length is read here before the connection is closed; the URL
                // object is then handed to each worker. A length of -1, returned when the server
                // sends none, or 0 leads to the error branch.
                int fileSize = conn.getContentLength();
                conn.disconnect();
                if (fileSize > 0) {
                    // Rounds up so the blocks cover the whole file: 10 bytes over 3 threads gives
                    // 10 % 3 = 1, so blockSize = 3 + 1 = 4. With the single thread that Cache
                    // requests, blockSize equals the file size.
                    blockSize = fileSize % threadNum == 0 ? fileSize / threadNum : fileSize
                            / threadNum + 1;
                    File file = new File(filePath);
                    for (int i = 0; i < threads.length; i++) {
                        // Workers receive a 1-based index, i + 1, together with the shared
                        // blockSize and file.
                        threads[i] = new FileDownloadThread(url, file, blockSize, (i + 1),
                                new DownloadFileListener() {
                                    @Override
                                    public void onComplete(String path) {
                                        if (path.equals(error)) {
                                            DownloadTask.this.downloadListener.onComplete(error);
                                        } else {
                                            // This text never reaches Cache as a path, because the
                                            // wrapper in execute substitutes the file path for any
                                            // non-error value.
                                            DownloadTask.this.downloadListener.onComplete("这里下载完");
                                        }
                                    }
                                });
                        threads[i].setName("Thread:" + i);
                        threads[i].start();
                    }
                    boolean isfinished = false;
                    int downloadedAllSize = 0;
                    // Loops with one-second sleeps until every worker's isCompleted returns true;
                    // the summed length is recomputed on each pass.
                    while (!isfinished) {
                        isfinished = true;
                        // 当前所有线程下载总量
                        downloadedAllSize = 0;
                        for (int i = 0; i < threads.length; i++) {
                            downloadedAllSize += threads[i].getDownloadLength();
                            if (!threads[i].isCompleted()) {
                                isfinished = false;
                            }
                        }
                        Thread.sleep(1000);
                    }
                } else {
                    // A non-positive length is reported as error without starting any worker.
                    downloadListener.onComplete(error);
                }
            } catch (MalformedURLException e) {
                downloadListener.onComplete(error);
                e.printStackTrace();
            } catch (IOException e) {
                downloadListener.onComplete(error);
                e.printStackTrace();
            } catch (InterruptedException e) {
                downloadListener.onComplete(error);
                e.printStackTrace();
            }catch (Exception e) {
				// Any other exception, like the specific ones above and an interrupted sleep, is
				// reported to the listener as error.
				downloadListener.onComplete(error);
				e.printStackTrace();
			}
        }
    }

    /**
     * Implementations receive either the saved file path or DownloadFile.error.
     */
    public interface DownloadFileListener {
        /**
         * 下载完成时调用该方法
         */
        public void onComplete(String path);
    }
 
}
