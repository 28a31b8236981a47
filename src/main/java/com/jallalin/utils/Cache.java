/*
 * Resolves named bundles to local folders under the SDK storage cache directory, downloading and
 * unzipping a bundle when its folder is missing. The URI variant uses the host, or the authority
 * if there is no host, as the bundle name. It calls the name variant and turns the returned folder
 * into a file URL that keeps the URI's raw path and fragment. The name variant shows a waiting
 * dialog, runs DownloadFile, unzips and deletes the archive, and reports the folder or "error".
 * Other methods delete a bundle folder recursively or unzip a stream into one.
 */
package com.jallalin.utils;

import com.jallalin.Config;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipException;

public class Cache {
	public static int isOk = 0;
	/**根据url 获取缓存
	 * @param uri
	 * @param listener
	 */
	public static void get(URI uri,final CacheListener listener){
		String host = "";
		// Falls back to the authority when the URI has no host, so the authority string itself
		// becomes the bundle name.
		if(uri.getHost()!=null && !uri.getHost().equals("")){
			host = uri.getHost();
		}else{
			host = uri.getAuthority();
		}
		get(host, new CacheListener() {
			@Override
			public void onComplete(String key) {
				if(key.equals("error")){
					listener.onComplete("error");
				}else{
					String cacheFile = "file://" + key+ "/" + uri.getRawPath();
					if(uri.getFragment()!=null && !uri.getFragment().isEmpty()){
						cacheFile = cacheFile + "#" + uri.getFragment();
					}
					listener.onComplete(cacheFile);
				}
			}
		});
	}
	/**
	 * 根据名称获取缓存，本地不存在时下载并解压
	 * @param name
	 * @param listener
	 */
	public static void get(String name,final CacheListener listener){
		// The dialog is shown before any check and cancelled on every outcome, including the
		// already-cached case below.
		final WaitingDialog waitingDialog = new WaitingDialog(UtilsManager.getContext());
		waitingDialog.show();
		final String url = "https://cache.example/index.php?r=cache/index&name=" + name;
		
		String filename = name + ".zip";
		// The archive is saved as path plus name plus .zip, but the check below looks for path
		// plus / plus name, so a later call finds the folder only if the archive unpacks into a
		// folder named after the bundle.
		String path = UtilsManager.getSDK().getStorageState()+Config.CACHE_PATH;
		final File file1 = new File(path);
		if(!file1.exists()){
			file1.mkdirs();
		}
		final String pathfile = path + filename;
		final String cachePath = path;
		final String localPath = cachePath  + "/" + name;
		int threadNum = 1;
		File file = new File(localPath);
		// Only a missing folder triggers a download; an existing folder is returned at once, on
		// the calling thread, without contacting the server.
		if(!file.exists()){
			new DownloadFile(url,pathfile,threadNum,new DownloadFile.DownloadFileListener() {
				@Override
				public void onComplete(String str) {
					// DownloadFile calls back from its worker thread, so results are posted
					// through runOnUiThread; the context must be an Activity for this cast to
					// succeed.
					if (str.equals(DownloadFile.error)) {
						waitingDialog.cancel();
						Activity activity = (Activity) UtilsManager.getContext();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onComplete("error");
							}
						});

					}else {
						String done = localPath;
						try {
							ZipUtils.upZipFile(str, cachePath);
							File file = new File(str);
							file.delete();



							// Strips the archive extension to get the unpacked folder, e.g.
							// /sd/cache/abc.zip gives /sd/cache/abc; this relies on .zi appearing
							// only in the extension.
							String[] data = str.split("\\.zi");
							String orderFilePath = data[0] + "/order.html";
							String orderNewFilePath = data[0] + "/order_new.html";
							File orderFile = new File(orderFilePath);
							File orderNewFile = new File(orderNewFilePath);
							// When the bundle ships order_new.html, it replaces order.html by
							// deleting the old file and renaming the new one into its place.
							if(orderNewFile.isFile() && orderNewFile.exists()){
								orderFile.delete();
								System.out.println("orderFile path = "+orderFile.exists());
								System.out.println("orderNewFile = "+orderNewFile);

								System.out.println("orderNewFile path 000= "+data[0]  + "/order.html");
								orderNewFile.renameTo(new File(data[0]+ "/order.html"));
								System.out.println("orderNewFile path = "+orderNewFile.getAbsolutePath());
							}

						} catch (ZipException e) {
							e.printStackTrace();
							done = "error";
						} catch (IOException e) {
							e.printStackTrace();
							done = "error";
						}catch(Exception e){
							e.printStackTrace();
							done = "error";
						}
						waitingDialog.cancel();
						final String result = done;
						Activity activity = (Activity) UtilsManager.getContext();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onComplete(result);
							}
						});
					}
				}
			}).execute();
		}else{
			waitingDialog.cancel();
			listener.onComplete(localPath);
		}
		
	}
	/**
	 * 删除缓存
	 * @param name
	 */
	public static void removeCache(String name){
		// Builds the folder path with explicit slashes around CACHE_PATH, and does nothing if that
		// folder is absent.
		String path = UtilsManager.getSDK().getStorageState()+"/"+Config.CACHE_PATH+"/"+name;
		File file = new File(path);
		if(file.exists()){
			delFolder(file.getPath());
		}
	}
	public static void delFolder(String folderPath) {
		   try {
		     delAllFile(folderPath); // 删除完里面所有内容
		     new File(folderPath).delete(); // 删除空文件夹 
		   } catch (Exception e) {
		     System.out.println("删除文件夹操作出错");
		     e.printStackTrace();
		   }
	}
	/**
	 * Empties a directory depth first: files are deleted directly and each subdirectory is emptied
	 * and then removed; a missing path or a plain file is left untouched.
	 */
	public static void delAllFile(String path) {
		   File file = new File(path);
		   if (!file.exists()) {
		     return;
		   }
		   if (!file.isDirectory()) {
		     return;
		   }
		   String[] tempList = file.list();
		   File temp = null;
		   for (int i = 0; i < tempList.length; i++) {
		     if (path.endsWith(File.separator)) {
		       temp = new File(path + tempList[i]);
		     } else {
		       temp = new File(path + File.separator + tempList[i]);
		     }
		     if (temp.isFile()) {
		       temp.delete();
		     }
		     if (temp.isDirectory()) {
		       delAllFile(path+"/"+ tempList[i]);// 先删除文件夹里面的文件
		       delFolder(path+"/"+ tempList[i]);// 再删除空文件夹
		     }
		   }
	}
	/**创建缓存
	 * @param inputStream
	 * @param name
	 */
	public static void createCache(InputStream inputStream,String name){
		// Unpacks the stream into the bundle folder so a later lookup by this name can find it and
		// skip the download.
		ZipUtils.unzip(inputStream,UtilsManager.getSDK().getStorageState()+"/"+Config.CACHE_PATH+"/"+name);
	}
	/**
	 * Receives either a local path or the literal string error.
	 */
	public interface CacheListener {
		public void onComplete(String path);
	}
}
