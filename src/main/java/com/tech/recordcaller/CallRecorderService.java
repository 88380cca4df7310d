package com.tech.recordcaller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records calls. Command 0 starts watching the call state; command 2 records into the file given
 * in the "phoneNumber" extra, after the user said yes in MessageDialog. Recordings are named
 * DIRECTION_number_yyyyMMdd_HHmmss.amr in RecordingUtils.recordingPath.
 */
public class CallRecorderService extends Service {

	private RecordingUtils helper;
	private MediaRecorder recorder;
	private boolean watching = false;
	private boolean incomingCall = false;
	private String callNumber;

	public static void sendStartCommand(Context context, int commandId) {
		Intent intent = new Intent(context, CallRecorderService.class);
		intent.putExtra("start_command_id", commandId);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// RecordingUtils' statics are read below, so one must be constructed first.
		helper = new RecordingUtils(this);
		int command = (intent == null) ? 0 : intent.getIntExtra("start_command_id", 0);
		switch (command) {
			case 0:
				startWatching();
				break;
			case 2:
				startRecording(intent.getStringExtra("phoneNumber"));
				break;
		}
		return START_STICKY;
	}

	private void startWatching() {
		if (watching) {
			return;
		}
		watching = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		registerReceiver(outgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
	}

	private final PhoneStateListener callStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					incomingCall = true;
					callNumber = phoneNumber;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					onCallStarted();
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					stopRecording();
					incomingCall = false;
					callNumber = null;
					break;
			}
		}
	};

	private final BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			incomingCall = false;
			callNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}
	};

	/**
	 * Ignored numbers are never recorded. With an empty record-only list every other call is
	 * recorded; otherwise only the numbers on it, and the user is asked about any other one.
	 */
	private void onCallStarted() {
		if (recorder != null || !RecordingUtils.prefs.getBoolean("recorderStatus", true)) {
			return;
		}
		String number = (callNumber == null || callNumber.trim().length() == 0)
				? null : RecordingUtils.normalizeNumber(callNumber);
		if (number != null && helper.isIgnoreNumber(this, number)) {
			return;
		}
		String path = newRecordingPath(number);
		if (helper.getRecordNumbers().isEmpty() || (number != null && helper.isRecordNumber(this, number))) {
			startRecording(path);
		} else {
			Intent intent = new Intent(this, MessageDialog.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("callNumber", number);
			intent.putExtra("phoneNumber", number);
			intent.putExtra("path", path);
			startActivity(intent);
		}
	}

	private String newRecordingPath(String number) {
		String direction = incomingCall ? "INCOMING" : "OUTGOING";
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return RecordingUtils.recordingPath + "/" + direction + "_" + (number == null ? "UNKNOWN" : number)
				+ "_" + time + ".amr";
	}

	private void startRecording(String path) {
		if (recorder != null || path == null) {
			return;
		}
		new File(RecordingUtils.recordingPath).mkdirs();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(incomingCall ? RecordingUtils.getIncomingAudioSource()
					: RecordingUtils.getOutgoingAudioSource());
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			DebugLog.log("Recording to " + path);
		} catch (Exception e) {
			DebugLog.log(getString(R.string.error_text) + e.getMessage());
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecording() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (Exception e) {
			DebugLog.log(getString(R.string.error_text) + e.getMessage());
		}
		recorder.release();
		recorder = null;
		StatusNotifier.getInstance().publish(Integer.valueOf(2));
	}

	@Override
	public void onDestroy() {
		if (watching) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			unregisterReceiver(outgoingCallReceiver);
		}
		stopRecording();
		super.onDestroy();
	}
}
