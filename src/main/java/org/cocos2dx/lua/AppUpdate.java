/*
 * Checks for, downloads and installs an APK update, with a Lua callback for when the user
 * declines. callUpdate stores the Lua callback, expected MD5 and force flag, then goUpdateUrl runs
 * on the UI thread to read the download size and ask the user. Accepting starts downFile, which
 * streams the APK on a worker thread. On success it hands off to down and update to launch the
 * installer, and on failure to downFailed. The static fields carry state between these steps, so
 * goUpdateUrl must run first to set sAppActivity and pBar.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppUpdate {

	private static String sFilePath;
	public static int fileLengthBytes;
	/**
	 * Lua function handle resumed when a non-forced update is declined; 0 means none is pending or
	 * it was already released.
	 */
	private static int sLuaFuncContinue;
	/**
	 * Expected MD5 hex digest; null or blank makes fileMatchesMd5 accept any file.
	 */
	private static String sMd5;
	private static int  forceUpdate;
	public static String wifitype;
	private static HttpURLConnection httpConnection;
	public static ProgressDialog pBar;
	/**
	 * callNoUpdate, downFile and update each build sFilePath from this suffix, so they all touch
	 * the same file in the app's files directory.
	 */
	public static String lastString = "/mj.apk";
	private static Handler handler = new Handler();
	private static AppActivity sAppActivity;

	/**
	 * Hops to the UI thread because update starts an activity and finishes sAppActivity; the
	 * download thread calls this only after the size and MD5 checks pass.
	 */
	private static void down() {
		sAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				update();
				pBar.cancel();
			}
		});
	}

	/**
	 * Deletes any APK left at the download path by an earlier run.
	 */
	public static void callNoUpdate() {

		sFilePath = AppActivity.getContext().getFilesDir().getAbsolutePath() + lastString;
		File file = new File(sFilePath);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void callUpdate(String url, int forceUpdate, String md5, int luaFunc) {

		sLuaFuncContinue = luaFunc;
		sMd5 = md5;
		AppUpdate.forceUpdate = forceUpdate;
		final AppActivity appActivity = ((AppActivity) AppActivity.getContext());
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				goUpdateUrl(appActivity, url);
			}
		});
	}

	private static void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;

				int downloadCount = 0; // downloaded file size
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// HttpEntity reports a negative length when the server sends no size, and then
					// the later downloadCount >= length test always passes, so only the MD5 check
					// guards the file.
					long length = entity.getContentLength(); // 获取文件大小
					InputStream is = entity.getContent(); // 输入流

					if (is != null) {
						sFilePath = sAppActivity.getFilesDir().getAbsolutePath() + lastString;
						File file = new File(sFilePath);
						fileOutputStream = new FileOutputStream(file);

						pBar.setMax((int) length); // 设置进度条的总长度
						byte[] buffer = new byte[2048];
						int ch = -1;
						pBar.setCancelable(false);
						while (true) {
							// Checked before every 2048-byte read; losing the network ends the
							// loop early, leaving downloadCount short of length so downFailed
							// runs.
							if (AppUpdate.isConn(sAppActivity) != 0) {
								ch = is.read(buffer);
								if (ch != -1) {
									fileOutputStream.write(buffer, 0, ch);
									downloadCount += ch;
									pBar.incrementProgressBy(ch);
								} else {
									break;
								}
							} else {
								break;
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Example: length 5000000 with the network lost after 3000000 bytes gives
					// 3000000 < 5000000, so downFailed runs even if no exception occurred.
					if (downloadCount >= length && fileMatchesMd5(sFilePath, sMd5)) {
						down();
					} else {
						downFailed();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();
	}

	private static void downFailed() {
		pBar.cancel();
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(AppActivity.getContext(), "下载失败，请检查网络重新下载", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Hashes the whole file in 8 KB chunks, builds a lowercase hex string and compares it
	 * case-insensitively with the trimmed expected value; any exception, such as a missing file,
	 * returns false.
	 */
	private static boolean fileMatchesMd5(String path, String expected) {
		if (expected == null || expected.trim().length() == 0) {
			return true;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					digest.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as "ff"
				// rather than a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString().equalsIgnoreCase(expected.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void goUpdateUrl(final AppActivity appActivity, final String url) {
		sAppActivity = appActivity;
		try {
			httpConnection = (HttpURLConnection) new URL(url).openConnection();

			// This call performs the request; if it throws, fileLengthBytes keeps its previous
			// static value, initially 0.
			fileLengthBytes = httpConnection.getContentLength();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String fileLengthString = null;
		// Example: 1536000 bytes fails both earlier limits and gives 1536000 / 1048576 = "1.46MB";
		// -1 lands here as "-1B", and 1073741824 or more leaves the string null.
		if (fileLengthBytes < 1024) {
			fileLengthString = String.valueOf(fileLengthBytes) + "B";
		} else if (fileLengthBytes < 1048576) {
			fileLengthString = String.format("%.2fKB", fileLengthBytes / 1024.0);
		} else if (fileLengthBytes < 1073741824) {
			fileLengthString = String.format("%.2fMB", fileLengthBytes / 1048576.);

		}

		int netState = AppUpdate.isConn(AppActivity.getContext());
		if (netState == 1) {
			wifitype = ",当前为wifi环境，建议立即更新!";
		}
		if (netState == 2) {
			wifitype = ",当前为2G/3G网络，建议在wifi网络下更新!";
		}
		if (netState == 0) {
			wifitype = ",（警告）无网络";
		}
		new AlertDialog.Builder(appActivity)
				.setTitle("发现新版本")
				.setMessage("新版本大小" + fileLengthString + wifitype)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						httpConnection.disconnect();
						// A forced update leaves no way to continue, so declining closes the
						// activity; otherwise the Lua callback runs once, is released and is
						// zeroed so it cannot fire again.
						if (forceUpdate > 0) {
							appActivity.finish();
						} else {
							if (sLuaFuncContinue > 0) {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sLuaFuncContinue, "");
								Cocos2dxLuaJavaBridge.releaseLuaFunction(sLuaFuncContinue);
								sLuaFuncContinue = 0;
							}
						}
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Only the size probe is closed here; downFile opens its own request
						// through HttpClient.
						httpConnection.disconnect();
						// 进度条
						pBar = new ProgressDialog(appActivity);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候，正在努力下载中...");
						pBar.setIndeterminate(false);
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						downFile(url);
					}
				}).create().show();

	}

	// 初始化
	public static void init() {
		// Allows network I/O on the main thread, which goUpdateUrl does when it reads the content
		// length from within runOnUiThread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	// 判断网络是否连接
	public static int isConn(Context context) {
		// Returns 1 for an active Wi-Fi network, 2 for any other active type, and 0 when there is
		// no active network.
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		} else {
			if (networkInfo == null) {
				return 0;
			} else {
				return 2;
			}
		}
	}

	// 安装升级包
	private static void update() {
		try {
			// Makes the APK in the private files directory readable by the package installer,
			// which runs as another app.
			String ch = "chmod 644 " + sFilePath;
			Runtime.getRuntime().exec(ch);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(sFilePath)), "application/vnd.android.package-archive");
			sAppActivity.startActivity(intent);
			pBar.cancel();
			// Closes the game activity after handing the file to the installer.
			sAppActivity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
