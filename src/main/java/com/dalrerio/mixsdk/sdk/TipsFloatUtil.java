/*
 * Shows a grey, non-focusable, full-width overlay at the top-left of EagleSDK's activity, with red
 * single-line text that scrolls as a marquee. The openTestEnvironment methods build the text by
 * repeating a tip ten times with eight tabs after each. They then set the static
 * shouldCreateFloatWindow flag and call createFloatWindow. createFloatWindow draws only when that
 * flag is set and text exists, replaces any existing overlay, then clears the flag. Calling it
 * again without reopening therefore does nothing.
 */
package com.dalrerio.mixsdk.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrerio.mixsdk.sdk.log.Log;

/**
 * 测试环境提示悬浮窗
 */
public class TipsFloatUtil {
	private String TAG = getClass().getSimpleName();
	private static TipsFloatUtil instance;
	private WindowManager mWindowManager;
	private TextView mFloatView;
	private String mTips;
    private String mDefaultTips = "当前为测试环境";
	/**
	 * Public and static, it gates createFloatWindow across calls; createFloatWindow and
	 * removeFloatView both clear it.
	 */
	public static boolean shouldCreateFloatWindow = false;
	private TipsFloatUtil() {

	}

	public static TipsFloatUtil getInstance() {
		if (null == instance) {
			instance = new TipsFloatUtil();
		}
		return instance;
	}
	
	/**
	 * 以指定文字打开测试环境提示
	 * 
	 * @param tips
	 */
	public void openTestEnvironment(String tips) {
		shouldCreateFloatWindow = true;
		StringBuilder sb = new StringBuilder();
		// Repeating the tip gives the marquee a long line; for example, tip X yields X followed by
		// eight tabs, ten times over.
		for (int i = 0; i < 10; i++) {
            sb.append(tips);
			sb.append("\t\t\t\t\t\t\t\t");
		}
		mTips = sb.toString();
	    createFloatWindow();
	}
	/**
	 * 打开测试环境提示
	 */
	public void openTestEnvironment() {
		shouldCreateFloatWindow = true;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			sb.append(mDefaultTips);
			sb.append("\t\t\t\t\t\t\t\t");
		}
		mTips = sb.toString();
		createFloatWindow();
	}
	
	/**
	 * 创建悬浮窗
	 */
	public void createFloatWindow() {
		if (TextUtils.isEmpty(mTips) || !shouldCreateFloatWindow) {
			return;
		}
		// Any overlay from a previous call is removed first, so two overlays never stack.
		removeFloatView();
		Activity context = EagleSDK.getInstance().getContext();
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		mWindowManager = context.getWindowManager();// 获取WindowManager
		Log.i(TAG,"mWindowManager1--->" + context.getWindowManager());
		Log.i(TAG,"mWindowManager2--->" + context.getWindow().getWindowManager());
		Log.i(TAG,"mWindowManager3--->" + mWindowManager);
		wmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;// 悬浮窗类型（不加的话，悬浮窗会显示不出来）
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		mFloatView = new TextView(context);
		 mFloatView.setLayoutParams(new ViewGroup.LayoutParams(
		 ViewGroup.LayoutParams.MATCH_PARENT, 100));

		mWindowManager.addView(mFloatView, wmParams); // 创建View
		mFloatView.setText(mTips);
		mFloatView.setBackgroundColor(Color.GRAY);
		// A limit of -1 makes the marquee repeat without end; setSelected(true) is what starts it
		// scrolling.
		mFloatView.setMarqueeRepeatLimit(-1);
		mFloatView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mFloatView.setSelected(true);
		mFloatView.setSingleLine();
		mFloatView.setTextColor(Color.RED);
		Log.i(TAG,"mFloatView" + mFloatView);
		Log.i(TAG,"mFloatView--parent-->" + mFloatView.getParent());
		shouldCreateFloatWindow = false;
	}
	
	public void removeFloatView() {
		// Does nothing unless both the manager and the view are held, so repeated calls are
		// harmless.
		if (null != mWindowManager && null != mFloatView) {
			mWindowManager.removeView(mFloatView);
			mFloatView = null;
			mWindowManager = null;
			shouldCreateFloatWindow = false;
		}
	}

}
