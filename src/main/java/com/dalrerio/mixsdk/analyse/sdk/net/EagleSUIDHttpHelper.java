package com.dalrerio.mixsdk.analyse.sdk.net;

import android.os.AsyncTask;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.utils.SUIDUtils;

import org.json.JSONObject;

/**
 * Obtains the SUID: posts the device parameters to Const.Eagle_Analyse_SUID_Host, signed as
 * EagleHttpHelper signs, and saves the "suid" it answers.
 */
public class EagleSUIDHttpHelper {

    private static EagleSUIDHttpHelper mEagleSUIDHttpHelper = null;

    private EagleSUIDHttpHelper() {}

    public static EagleSUIDHttpHelper getInstance() {
        if (mEagleSUIDHttpHelper == null) {
            mEagleSUIDHttpHelper = new EagleSUIDHttpHelper();
        }
        return mEagleSUIDHttpHelper;
    }

    public void startTask(final String params) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... vs) {
                String url = Const.Eagle_Analyse_SUID_Host + EagleHttpHelper.getInstance().encrypt(params);
                return EagleHttpUtils.httpPost(url, params);
            }

            @Override
            protected void onPostExecute(String result) {
                // A failed request or an answer without a SUID saves nothing.
                try {
                    SUIDUtils.getInstance().save(new JSONObject(result).optString("suid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
