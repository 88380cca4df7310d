package com.tech.recordcaller;

import android.util.Log;

public class DebugLog {

	public static void log(String message) {
		Log.d("SkyCallRecorder", String.valueOf(message));
	}
}
