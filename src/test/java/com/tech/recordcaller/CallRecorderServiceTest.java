package com.tech.recordcaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class CallRecorderServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private CallRecorderService service;
	private RecordingUtils utils;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Fixtures.reset(tmp.getRoot());
		utils = new RecordingUtils(app);
		RecordingUtils.setIncomingAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
		RecordingUtils.setOutgoingAudioSource(MediaRecorder.AudioSource.MIC);
		Intent start = new Intent(app, CallRecorderService.class).putExtra("start_command_id", 0);
		service = Robolectric.buildService(CallRecorderService.class, start).create().startCommand(0, 1).get();
	}

	private void callState(int state, String number) {
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(state, number);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void outgoingCall(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
	}

	private ShadowMediaRecorder recorder() {
		MediaRecorder recorder = ReflectionHelpers.getField(service, "recorder");
		return recorder == null ? null : shadowOf(recorder);
	}

	@Test
	public void incomingCallIsRecordedWithIncomingSource() {
		callState(TelephonyManager.CALL_STATE_RINGING, "+1 555-0100");
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);

		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
		assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder().getAudioSource());
		String name = recorder().getOutputPath().substring(RecordingUtils.recordingPath.length() + 1);
		assertTrue(name, name.matches("INCOMING_\\+15550100_\\d{8}_\\d{6}\\.amr"));
		assertEquals("+15550100", utils.getPhoneNumberFromFileName(name));
		assertTrue(new java.io.File(RecordingUtils.recordingPath).isDirectory());
	}

	@Test
	public void outgoingCallIsRecordedWithOutgoingSource() {
		outgoingCall("5550199");

		assertEquals(MediaRecorder.AudioSource.MIC, recorder().getAudioSource());
		assertTrue(recorder().getOutputPath().matches(".*/OUTGOING_5550199_\\d{8}_\\d{6}\\.amr"));
	}

	@Test
	public void callWithoutNumberIsNamedUnknown() {
		callState(TelephonyManager.CALL_STATE_RINGING, "");
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);

		assertTrue(recorder().getOutputPath().matches(".*/INCOMING_UNKNOWN_\\d{8}_\\d{6}\\.amr"));
	}

	@Test
	public void ignoredNumberAndRecorderOffAreNotRecorded() {
		utils.addIgnoreNumber(app, "5550123");
		outgoingCall("555 0123");
		assertNull(recorder());
		callState(TelephonyManager.CALL_STATE_IDLE, null);

		RecordingUtils.prefsEditor.putBoolean("recorderStatus", false).commit();
		outgoingCall("5550999");
		assertNull(recorder());
	}

	@Test
	public void recordOnlyListRecordsItsNumbersAndAsksForOthers() {
		utils.addRecordNumber(app, "5550100");
		outgoingCall("5550100");
		assertTrue(recorder().getOutputPath().contains("OUTGOING_5550100_"));
		callState(TelephonyManager.CALL_STATE_IDLE, null);

		outgoingCall("5550777");
		assertNull(recorder());
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageDialog.class.getName(), prompt.getComponent().getClassName());
		assertEquals("5550777", prompt.getStringExtra("callNumber"));
		String path = prompt.getStringExtra("path");
		assertTrue(path.matches(".*/OUTGOING_5550777_\\d{8}_\\d{6}\\.amr"));

		// Yes in the prompt sends command 2 with the path, which records to it.
		Robolectric.buildActivity(MessageDialog.class, prompt).setup();
		Fixtures.click((AlertDialog) MessageDialog.callDialog, DialogInterface.BUTTON_POSITIVE);
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals(2, command.getIntExtra("start_command_id", -1));
		service.onStartCommand(command, 0, 2);
		assertEquals(path, recorder().getOutputPath());
	}

	@Test
	public void hangUpStopsRecordingAndPublishes() {
		final List<Object> published = new ArrayList<Object>();
		Observer observer = (o, arg) -> published.add(arg);
		StatusNotifier.getInstance().addObserver(observer);
		try {
			outgoingCall("5550100");
			ShadowMediaRecorder recording = recorder();
			callState(TelephonyManager.CALL_STATE_IDLE, null);

			assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
			assertNull(recorder());
			assertEquals(2, published.get(0));
		} finally {
			StatusNotifier.getInstance().deleteObserver(observer);
		}
	}

	@Test
	public void bootStartsServiceOnlyWithRecorderOn() {
		shadowOf(app).clearStartedServices();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		RecordingUtils.prefs = null;
		new ActiveReceiver().onReceive(app, boot);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CallRecorderService.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("start_command_id", -1));

		RecordingUtils.prefsEditor.putBoolean("recorderStatus", false).commit();
		new ActiveReceiver().onReceive(app, boot);
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(RecordingUtils.prefs.getBoolean("recorderStatus", true));
	}
}
