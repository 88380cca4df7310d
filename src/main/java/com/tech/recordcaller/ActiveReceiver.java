package com.tech.recordcaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActiveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// RecordingUtils.prefs is set only by its constructor, and a process started for this
		// broadcast has constructed none yet.
		new RecordingUtils(context);
		// A missing recorderStatus flag counts as on, so the service starts by default.
		if(context!=null && RecordingUtils.prefs.getBoolean("recorderStatus", true)) 
		{
			CallRecorderService.sendStartCommand(context, 0);
		}
	}
}
