/*
 * Fetches an EagleInitConfig off the main thread through EagleProxy.getConfig and hands it to the
 * IConfigTask listener. Call setListener before startTask. Both completion and cancellation call
 * onResult with code 1, and cancellation passes a null config.
 */
package com.dalrerio.mixsdk.sdk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.dalrerio.mixsdk.sdk.verify.EagleInitConfig;
import com.dalrerio.mixsdk.sdk.verify.EagleProxy;

/**
 * Function:初始化配置.<br/>
 */
public class ConfigTask extends AsyncTask<String, Void, EagleInitConfig> {
	private IConfigTask mListener;


	private final int time_out = 10 * 1000;
	private boolean isBreak = false;

	public void setListener(IConfigTask listner) {
		mListener = listner;
	}

	@SuppressLint("NewApi")
	public void startTask() {
		// From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run
		// alongside other AsyncTasks instead of queueing on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			this.execute();
		}
	}

	@Override
	protected EagleInitConfig doInBackground(String...params) {
		return EagleProxy.getConfig();
	}

	@Override
	protected void onCancelled(EagleInitConfig result) {
		if (mListener != null) {
			mListener.onResult(1, null);
		}
	}

	@Override
	protected void onPostExecute(EagleInitConfig result) {
		if (mListener != null) {
			mListener.onResult(1, result);
		}
	}

	public static interface IConfigTask {
		/**
		 * 
		 * @param code
		 *            code码
		 * @param config
		 *            配置项
		 */
		void onResult(int code, EagleInitConfig config);
	}

}
