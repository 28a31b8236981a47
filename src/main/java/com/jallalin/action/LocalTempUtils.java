package com.jallalin.action;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.jallalin.Config;
import com.jallalin.JALLALIN;
import com.jallalin.utils.UtilsManager;
import com.jallalin.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipException;

public class LocalTempUtils {

    public static void loadLocalTemp(Activity activity){
        // 获取在mainfest中配置的资源文件的文件名称
        String fileName=getMetaData(activity);
        Log.d("JALLALIN","本地压缩文件名:"+fileName);
        // When the meta-data is absent, fileName is null and the name becomes "null.zip"; opening
        // that asset fails unless such a file exists, so the stream is null.
        String zipFileName=fileName+".zip";
       Log.d("JALLALIN","本地assets压缩文件名:"+zipFileName);
        // 获取SD卡的路径，并根据需求建立对应的目录结构
        String path = UtilsManager.getSDK().getStorageState()+Config.CACHE_PATH;
        Log.d("JALLALIN","获取SD卡路径 path:"+path);
        File file = new File(path);	// 利用指定的路径对file文件进行实例化
        if(!(file.exists())) {
            file.mkdirs();
        }
        String localPath = path + "/" + zipFileName;

        // 读取assets文件夹中指定的zip文件流
        InputStream iStream = readAssetsResource(activity,zipFileName);

        //将读取的文件流保存到指定的本地文件夹下
        if(iStream!=null){

            // A failed copy is only logged, and unzipping is still attempted on whatever was
            // written.
            saveStreamToCard(iStream,localPath);//将assets中的文件流保存到SD卡
            try {
                //根据本地的文件路径信息，解压本地的zip文件，得到相关联的本地静态资源
                ZipUtils.upZipFile(localPath, path);
                File f = new File(localPath);
                // The copied zip is deleted only when upZipFile returns normally; if it throws,
                // the file stays in the cache path.
                f.delete();	// 删除sd卡中的压缩文件
            } catch (ZipException e) {
               e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Set whenever the asset stream opened, even if copying or unzipping failed.
            JALLALIN.entity.addAppValue("Template",fileName);
        }
    }

    /**
     * 返回在mainifest中文件中配置的本地资源文件的名称
     * @param activity
     * @return
     */
    private static String getMetaData(Activity activity){
        String value=null;
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the package lookup fails or the key is absent.
            value=appInfo.metaData.getString("TempName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }
    /**
     * 读取assets目录下的文件，返回文件流
     * @param activity
     * @param filename
     * @return 返回文件的流
     */
    private static InputStream readAssetsResource(Activity activity,String filename){
        InputStream iStream=null;
        // A null or empty name is logged and yields a null stream, so loadLocalTemp skips the
        // copy.
        if(filename==null||TextUtils.isEmpty(filename)){
            Log.d("DHSDK","读取assets的压缩文件的文件名不能为空");
        }else{
            try {
                iStream = activity.getAssets().open(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return iStream;
    }

    /**
     * 将流文件保存到本地资源中
     * @param iStream
     * @param savePath
     */
    private static void saveStreamToCard(InputStream iStream, String savePath){
        if(iStream==null){
            Log.d("DHSDK","iStream不能为空");
        }else{
            // With a null or empty path nothing is written, and the input stream is left open.
            if(savePath==null||TextUtils.isEmpty(savePath)){
            }else{
                byte[] buffer=new byte[1024];
                OutputStream oStream = null;
                try {
                    oStream = new FileOutputStream(savePath);
                    int len = -1;
                    // Copies in 1024-byte chunks until read returns zero or -1; a 2500-byte asset
                    // is written as 1024, 1024 and 452 bytes.
                    while((len = iStream.read(buffer)) > 0) {
                        oStream.write(buffer, 0, len);
                    }
                    oStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed here, so the caller must not reuse iStream
                    // afterwards.
                    try {
                        iStream.close();
                        if (oStream != null) {
                            oStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
