/*
 * Reads and writes typed values in the default SharedPreferences. Each getter has an overload with
 * a default for keys that are not set. Each setter commits a single key at once.
 */
package jp.co.mirifen.systems.healthcare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * プリファレンスの読み書きを行うクラス
 *
 * Every context shares the application's default preference file, so a value set on one screen
 * is read on another.
 */
public class PreferenceUtil {

	/**
	 * The application context resolves to the same default file whatever activity or service calls
	 * it.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/** 文字列を取得する。未設定の場合はnull */
	public static String getPreferenceValue(Context context, String key) {
		return getPreferenceValue(context, key, null);
	}

	/** 文字列を取得する。未設定の場合はdefValue */
	public static String getPreferenceValue(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	/** 数値を取得する。未設定の場合は0 */
	public static int getIntPreferenceValue(Context context, String key) {
		// A stored 0 and a key that was never set both read as 0 here.
		return getIntPreferenceValue(context, key, 0);
	}

	/** 数値を取得する。未設定の場合はdefValue */
	public static int getIntPreferenceValue(Context context, String key, int defValue) {
		// SharedPreferences.getInt throws ClassCastException if the key holds a value of another
		// type, such as a string.
		return getPreferences(context).getInt(key, defValue);
	}

	/** 真偽値を取得する。未設定の場合はfalse */
	public static boolean getBooleanPreferenceValue(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	/** 文字列を保存する */
	public static void setPreferenceValue(Context context, String key, String value) {
		// commit blocks until the value is written and returns whether that worked. That boolean
		// is not checked here.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** 数値を保存する */
	public static void setPreferenceValue(Context context, String key, int value) {
		// An int argument picks this overload. For example setPreferenceValue(context,
		// "key.gendar.pref", 2) stores an int, which getIntPreferenceValue then reads.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/** 真偽値を保存する */
	public static void setBooleanPreferenceValue(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
