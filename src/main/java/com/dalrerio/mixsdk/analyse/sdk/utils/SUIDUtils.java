/*
 * Stores the SUID in two places, the CloudLadder shared preferences and an external file. Reads
 * prefer the preferences copy and fall back to the file. save writes both copies after rejecting
 * null or empty input. read returns a trimmed value, or an empty string when none is found; when
 * neither store has a value, it asks EagleAnalyse to obtain a new SUID. When there is no
 * CloudLadder, read returns an empty string at once without checking the file.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleExternalOverFroyo;

/**
 * SUID
 */
public class SUIDUtils {
    private static SUIDUtils mSUIDUtils;
    private static String SUID = "suid";


    private SUIDUtils() {

    }

    /**
     * The instance is created lazily on the first call and the same one is returned after that.
     */
    public static SUIDUtils getInstance() {

        if (mSUIDUtils == null) {
            mSUIDUtils = new SUIDUtils();
        }
        return mSUIDUtils;
    }

    /**
     * 保存SUID
     */
    public void save(String suid) {
        if (suid == null || TextUtils.isEmpty(suid)) {
            return;
        }
        // The preferences copy is saved as given, while the file copy is trimmed. read trims
        // whichever copy it returns.
        EagleAnalyse.getInstance().getCloudLadder().getSharedPreferencesUtils().save(SUID, suid);
        EagleExternalOverFroyo.getInstance(EagleAnalyse.getInstance().getContext(), Const.AnalyseFile.Analyse_file).write(suid.trim());

    }

    /**
     * 读取suid
     */
    public synchronized String read() {
        // Without a CloudLadder the method returns an empty string and neither reads the file nor
        // asks for a new SUID.
        if (EagleAnalyse.getInstance().getCloudLadder() != null) {
            String suid = EagleAnalyse.getInstance().getCloudLadder().getSharedPreferencesUtils().read(SUID);
            if (suid == null || TextUtils.isEmpty(suid)) {
                suid = EagleExternalOverFroyo.getInstance(EagleAnalyse.getInstance().getContext(), Const.AnalyseFile.Analyse_file).read();//从外部文件中读取
                Log.d(Const.TAG, "read suid : " + suid);
            }
            // Only a null result triggers obtainSUID. An empty or blank string from the file is
            // returned trimmed without a new request.
            if (suid == null) {
                suid = "";
                EagleAnalyse.getInstance().obtainSUID();//SUID没有获取到，需要重新获取
            } else {
                suid = suid.trim();
            }
            return suid;
        }
        return "";
    }

    public String load() {
        String suid = read();
        if (suid == null) {
            save(suid);
        }
        return suid;
    }
}
