package com.dalrerio.mixsdk.analyse.sdk.dk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;

/**
 * Use this class to read and save the sharedpreferences data
 * 
 */
public class EagleSharedPreferences {

	private static EagleSharedPreferences mEagleSharedPreferences;
	private Context context;
	private SharedPreferences sPreferences = null;

	/**
	 * create the single instance object
	 */
	private EagleSharedPreferences(Context context, String uniqueIdentifier) {
		this.context = context;
		create(uniqueIdentifier);
	}

	/**
	 * create the single instance object
	 * 
	 * @return
	 */
	public static EagleSharedPreferences getInstance(Context context,
			String uniqueIdentifier) {
		// The preferences file name comes from the first call's uniqueIdentifier, and later names
		// are ignored.
		if (mEagleSharedPreferences == null)
			mEagleSharedPreferences = new EagleSharedPreferences(context,
					uniqueIdentifier);
		return mEagleSharedPreferences;
	}

	/**
	 * create private SharedPreferences
	 * 
	 * @param name
	 *            Uniquely identifies the file name
	 */
	public void create(String name) {
		sPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * read data in sharedpreferendces with uniqueIdentifier
	 * 
	 * @param uniqueIdentifier
	 *            uniqueIdentifier not allow be empty,The default return "";
	 * @return the saved value, or null if uniqueIdentifier is empty
	 */
	public String read(String uniqueIdentifier) {
		if (TextUtils.isEmpty(uniqueIdentifier)) {
			Log.i(Const.TAG,
					"if you want to read sharedpreferences,must be tag is not empty...");
			return null;
		}
		// A missing key returns "", not null. Null comes back only for an empty key.
		return sPreferences.getString(uniqueIdentifier, "");
	}

	/**
	 * save data to the local
	 * 
	 * @param uniqueIdentifier
	 *            key of the value
	 * @param value
	 *            Need to save the contents of the
	 */
	public void save(String uniqueIdentifier, String value) {
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putString(uniqueIdentifier, value);
		// commit() writes synchronously, so the calling thread waits until the value is on disk.
		editor.commit();
	}
}
