package com.p2p.jed.gesture.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the gesture pattern (the cell numbers in drawing order) in its own preferences file.
 */
public class LockUtil {
	private static final String PREF_NAME = "jed-lock";
	private static final String KEY_PWD = "pwd";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the saved pattern, an empty array when none is saved
	 */
	public static int[] getPwd(Context context) {
		String pwd = getPrefs(context).getString(KEY_PWD, "");
		if (TextUtils.isEmpty(pwd)) {
			return new int[0];
		}
		String[] parts = pwd.split(",");
		int[] indexs = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			indexs[i] = Integer.parseInt(parts[i]);
		}
		return indexs;
	}

	public static void setPwd(Context context, int[] indexs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indexs.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(indexs[i]);
		}
		getPrefs(context).edit().putString(KEY_PWD, sb.toString()).commit();
	}

	public static void clearPwd(Context context) {
		getPrefs(context).edit().remove(KEY_PWD).commit();
	}
}
