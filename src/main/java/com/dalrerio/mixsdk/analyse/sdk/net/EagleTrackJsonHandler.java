package com.dalrerio.mixsdk.analyse.sdk.net;

import android.content.Context;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleDatabaseUtil;
import com.dalrerio.mixsdk.analyse.sdk.log.Log;

import org.json.JSONObject;

/**
 * Callback for a tracked event request. On success it marks installation as done for the "install"
 * event and deletes the sent record from the local track table by its row id, so only unsent
 * events stay stored.
 */
public class EagleTrackJsonHandler implements EagleHttp.IEagleHttpListener {
    private String mwhat;// track事件的名字
    private Context mContext;
    private long mid  = -1;// 发送成功后要删除的db_id

    public EagleTrackJsonHandler(String what, Context context, long id) {
        this.mContext = context;
        this.mwhat = what;
        this.mid = id;
    }

    @Override
    public void onSuccess(int statusCode, JSONObject json) {
        // A missing or empty event name skips both the install flag and the row deletion.
        if (this.mwhat == null || this.mwhat.equals("")) {
            return;
        }
        if (this.mwhat.equals("install")) {
            EagleAnalyse.getInstance().getEagleSharedPreferences().save(EagleAnalyse.isInstall, "installed");
        } 
        // A negative id, such as the default -1, means there is no stored row, so nothing is
        // deleted.
        if (mid >= 0) {
            EagleDatabaseUtil.getInstance(mContext).deleteFromTrackById( String.valueOf(mid));
        }
    }

    @Override
    public void onFailure(Throwable e, String content) {
        // Failure only logs, leaving the stored row in place.
        if (e == null || content.equals("")) {
            return;
        }
        Log.i(Log.TAG, "********Request FAILED******** event[" + this.mwhat + "]");
    }
}
