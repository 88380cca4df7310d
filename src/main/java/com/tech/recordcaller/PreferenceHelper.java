package com.tech.recordcaller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The exit dialog's settings, kept in the same preferences file as RecordingUtils.prefs. Both are
 * on until the user turns them off.
 */
public class PreferenceHelper {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.tech.recordcaller_preferences", Context.MODE_PRIVATE);
	}

	public static boolean isRateMeDialogStyle(Context context) {
		return prefs(context).getBoolean("rateMeDialogStyle", true);
	}

	public static void setRateMeDialogStyle(Context context, boolean enabled) {
		prefs(context).edit().putBoolean("rateMeDialogStyle", enabled).commit();
	}

	public static boolean isExitPromptEnabled(Context context) {
		return prefs(context).getBoolean("exitPrompt", true);
	}

	public static void setExitPromptEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean("exitPrompt", enabled).commit();
	}
}
