/*
 * Posts a parameter string to the analytics host on a background AsyncTask, with a signature of
 * those same parameters appended to the URL. A single lazily created instance exposes startTask,
 * which builds an AnalyseTask and starts it. The task computes the signed URL and performs the
 * POST inside doInBackground, and its result is not used afterwards.
 */
package com.dalrerio.mixsdk.analyse.sdk.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.utils.EncryptUtils;

public class EagleHttpHelper {
    
    private  EagleHttpHelper() {} 
    
    private  static EagleHttpHelper  mEagleHttpHelper = null;  
    
    /**
     * The signature is the MD5 of the MD5 of params concatenated with a fixed salt string. It is
     * package-private so the inner task can call it.
     */
    String encrypt(String params) {
        return EncryptUtils.md5(EncryptUtils.md5(params) + "<SIGNING_SALT>");
    }
    
    public static EagleHttpHelper getInstance() {
        if (mEagleHttpHelper == null) {
            mEagleHttpHelper = new EagleHttpHelper();
        } 
        return mEagleHttpHelper;
    }
    
    @SuppressLint("NewApi")
    public void startTask(String params) {
        AnalyseTask analyseTask = new AnalyseTask(params);
        // From API 11, executeOnExecutor with THREAD_POOL_EXECUTOR lets several tasks run in
        // parallel; older platforms fall back to plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
            analyseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
        } else {  
            analyseTask.execute();  
        }
    }
    
    class AnalyseTask extends AsyncTask<Void, Void, String>{
        
        private String url ;
        
        private String params = null;
        
        public AnalyseTask(String params) {
            super();
            this.params = params;
        }
        
        @Override
        protected String doInBackground(Void... vs) {
            // The signature is appended directly after the host with no separator, so any
            // separator has to be part of the configured host string.
            url = EagleAnalyse.Configure.Eagle_Analyse_Host + encrypt(params);
            return EagleHttpUtils.httpPost(url, this.params);
        }
        
        /**
         * Left empty, so the POST response is discarded.
         */
        @Override
        protected void onPostExecute(String result) {
            
        }
        
        @Override
        protected void onPreExecute() {
            
        }
    }
    
}
