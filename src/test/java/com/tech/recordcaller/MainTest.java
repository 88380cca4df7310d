/*
 * Drives the Main screen under Robolectric with three recordings of two contacts over two days
 * plus one non-recording file. From there it follows the menu and the per-recording options into
 * the delete, folder chooser, theme, language, recorder switch and exit flows. The menu is opened
 * with Main.showMenu and picked by row index; the options come from
 * RecordingUtils.showMainOptionsDialog or a list tap, and confirmations are answered with
 * Fixtures.click. Screens that Main starts are built by hand from the intent it recorded, and
 * their results are passed back with receiveResult.
 */
package com.tech.recordcaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tortenia.adapters.ContactGroup;
import com.tortenia.adapters.ContactItem2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The start screen, the screens and dialogs its menu and options open. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The three recordings made in setUp; Alice's lies between Bob's two in time.
	 */
	private File bobOld, aliceNew, bobNewest;
	private Main main;

	@Before
	public void setUp() throws Exception {
		// A US default fixes the weekday and month names in the day-group titles that the asserts
		// compare.
		Locale.setDefault(Locale.US);
		Fixtures.reset(tmp.getRoot());
		Fixtures.contacts().add("1", "Bob", "5550101", null).add("2", "Alice", "5550102", null);
		// The recordings sit at base, one hour later and one day later. That gives two days: the
		// later one with one recording, the earlier one with two.
		long day = 24L * 3600 * 1000;
		long base = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-10 09:00").getTime();
		bobOld = Fixtures.recording("INCOMING_5550101_20260310_090000.amr", base);
		aliceNew = Fixtures.recording("OUTGOING_5550102_20260310_100000.amr", base + 3600 * 1000);
		bobNewest = Fixtures.recording("INCOMING_5550101_20260311_090000.amr", base + day);
		// Newest of all but not a recording, so it must never show up in any list.
		Fixtures.recording("readme.txt", base + 2 * day);
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	@After
	public void tearDown() {
		// Set again so that a test which changes the default leaves nothing behind for the next.
		Locale.setDefault(Locale.US);
	}

	/**
	 * Reads the flat list in display order as paths through getCallTime.
	 */
	private List<String> shownPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < main.adapter.getCount(); i++) {
			paths.add(((ContactItem2) main.adapter.getItem(i)).getCallTime());
		}
		return paths;
	}

	/**
	 * Each day group as its title followed by its recording count, for example the later day with
	 * 1.
	 */
	private List<String> shownDays() {
		ArrayList<String> days = new ArrayList<String>();
		for (int g = 0; g < main.groupedAdapter.getGroupCount(); g++) {
			ContactGroup group = (ContactGroup) main.groupedAdapter.getGroup(g);
			days.add(group.getTitle() + " " + group.getContacts().size());
		}
		return days;
	}

	/**
	 * As the tests show, row 0 toggles the recorder, 3 opens the delete screen, 4 is theme, 5 is
	 * language and 6 is the by-day view.
	 */
	private void menu(int row) {
		main.showMenu();
		shadowOf(Fixtures.latestDialog()).clickOnItem(row);
	}

	/**
	 * Opens one path's options dialog directly and returns its list. Row 1 deletes after a
	 * confirmation, and row 2 saves a copy.
	 */
	private ListView optionList(String path) {
		RecordingUtils utils = new RecordingUtils(main);
		utils.showMainOptionsDialog(main, path);
		return Fixtures.latestDialog().findViewById(R.id.listView);
	}

	@Test
	public void listsRecordingsNewestFirstFlatAndByDayAndSearchNarrowsBoth() throws Exception {
		assertEquals(Arrays.asList(bobNewest.getPath(), aliceNew.getPath(), bobOld.getPath()), shownPaths());
		assertEquals(Arrays.asList("Wednesday,  11 Mar 2026 1", "Tuesday,  10 Mar 2026 2"), shownDays());
		// Launch started a service whose start_command_id extra is 0.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("start_command_id", -1));

		assertEquals(View.VISIBLE, main.listView.getVisibility());
		// Row 6 hides the flat list and shows the by-day list.
		menu(6);
		assertEquals(View.GONE, main.listView.getVisibility());
		assertEquals(View.VISIBLE, main.byDateListView.getVisibility());

		// Search filters both lists on a worker thread. "ali" matches Alice by name, while "0101"
		// matches Bob's two recordings by number, one on each day.
		main.<android.widget.EditText>findViewById(R.id.search).setText("ali");
		Fixtures.waitFor(() -> main.adapter.getCount() == 1);
		assertEquals(Arrays.asList(aliceNew.getPath()), shownPaths());
		assertEquals(Arrays.asList("Tuesday,  10 Mar 2026 1"), shownDays());

		main.<android.widget.EditText>findViewById(R.id.search).setText("0101");
		Fixtures.waitFor(() -> main.adapter.getCount() == 2);
		assertEquals(2, main.groupedAdapter.getGroupCount());

		// Clearing the search restores all three recordings and re-expands both day groups.
		main.<android.widget.EditText>findViewById(R.id.search).setText("");
		Fixtures.waitFor(() -> main.adapter.getCount() == 3);
		assertEquals(Arrays.asList("Wednesday,  11 Mar 2026 1", "Tuesday,  10 Mar 2026 2"), shownDays());
		assertTrue(main.byDateListView.isGroupExpanded(0) && main.byDateListView.isGroupExpanded(1));
	}

	@Test
	public void deleteFromOptionsRemovesFileAndReloads() throws Exception {
		// Row 1 of the flat list is Alice's recording, the second newest; its options dialog names
		// her in the custom title.
		main.listView.performItemClick(null, 1, 1);
		AlertDialog options = Fixtures.latestDialog();
		assertEquals("Alice", ((android.widget.TextView) shadowOf(options).getCustomTitleView().findViewById(R.id.contactName)).getText().toString());
		options.<ListView>findViewById(R.id.listView).performItemClick(null, 1, 1);
		Fixtures.click(Fixtures.latestDialog(), DialogInterface.BUTTON_POSITIVE);

		// The file is gone, and Main reloads without it.
		assertFalse(aliceNew.exists());
		assertEquals(Arrays.asList(bobNewest.getPath(), bobOld.getPath()), shownPaths());
	}

	@Test
	public void saveCopiesRecordingIntoFolderChosenInFolderChooser() throws Exception {
		// The only subfolder of the recording folder, which the chooser should list after the ".."
		// parent entry.
		File backup = new File(RecordingUtils.recordingPath, "backup");
		backup.mkdir();
		optionList(bobOld.getPath()).performItemClick(null, 2, 2);

		// Save started FolderChooser for a result. It is built from that intent, and its result is
		// handed back to Main by hand.
		Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
		FolderChooser chooser = Robolectric.buildActivity(FolderChooser.class, choose).setup().get();
		ListView folders = chooser.findViewById(R.id.listView);
		assertEquals("..", folders.getAdapter().getItem(0));
		assertEquals("backup", folders.getAdapter().getItem(1));
		// Row 1 selects backup, and onSelectFolder returns it with RESULT_OK.
		folders.performItemClick(null, 1, 1);
		chooser.onSelectFolder(null);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		shadowOf(main).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

		// Main copies into the chosen folder under the same name. Equal length is taken as the
		// check on content, and a dialog titled file_save_heading follows.
		File copy = new File(backup, bobOld.getName());
		assertTrue(copy.exists());
		assertEquals(bobOld.length(), copy.length());
		assertEquals(main.getString(R.string.file_save_heading_dialog), shadowOf(Fixtures.latestDialog()).getTitle());
	}

	@Test
	public void deleteRecordingsDeletesCheckedOnes() throws Exception {
		menu(3);
		Intent open = shadowOf(main).getNextStartedActivity();
		DeleteRecordings screen = Robolectric.buildActivity(DeleteRecordings.class, open).setup().get();
		// The delete screen lists the three recordings but not the text file.
		assertEquals(3, screen.recordings.size());

		// With nothing checked, the screen only shows a toast.
		screen.onDeleteRecordings(null);
		assertEquals(screen.getString(R.string.select_recording_to_delete), ShadowToast.getTextOfLatestToast());

		ListView list = screen.findViewById(R.id.listView);
		// Alice's row is searched for rather than assumed, since the asserts do not fix this
		// screen's order.
		int aliceRow = 0;
		while (!screen.recordings.get(aliceRow).getCallTime().equals(aliceNew.getPath())) {
			aliceRow++;
		}
		((CheckBox) list.getAdapter().getView(aliceRow, null, list).findViewById(R.id.checkBox)).setChecked(true);
		// Checking a box updates the delete button to show how many are checked.
		assertEquals(screen.getString(R.string.btn_delete) + ": 1",
				screen.<android.widget.Button>findViewById(R.id.btn_delete).getText().toString());
		// Confirming deletes just the checked file. The screen's list shrinks to two, and Main,
		// still open underneath, lists only Bob's.
		screen.onDeleteRecordings(null);
		Fixtures.click(Fixtures.latestDialog(), DialogInterface.BUTTON_POSITIVE);

		assertFalse(aliceNew.exists());
		assertTrue(bobOld.exists());
		assertEquals(2, screen.recordings.size());
		assertEquals(Arrays.asList(bobNewest.getPath(), bobOld.getPath()), shownPaths());
	}

	@Test
	public void recorderSwitchWritesStatusAndStartsService() {
		// Drops the service started at launch so the assertions see only what the switch starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// The first tap stores false and starts no service; the second stores true and starts
		// CallRecorderService. Each default passed to getBoolean is the opposite of the expected
		// value, so a missing key fails.
		menu(0);
		assertFalse(RecordingUtils.prefs.getBoolean("recorderStatus", true));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		menu(0);
		assertTrue(RecordingUtils.prefs.getBoolean("recorderStatus", false));
		assertEquals(CallRecorderService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void themeAndLanguageAreStoredAndApplied() {
		// Theme row 0 stores "1" under savedTheme. A Main built afterwards picks it up, which
		// shows in its resolved colorPrimary.
		menu(4);
		shadowOf(Fixtures.latestDialog()).clickOnItem(0);
		assertEquals("1", RecordingUtils.prefs.getString("savedTheme", ""));
		Main light = Robolectric.buildActivity(Main.class).setup().get();
		TypedValue primary = new TypedValue();
		light.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true);
		assertEquals(0xff1565c0, primary.data);

		// Language row 2 stores 2 under locale, switches the resources to German and then asks for
		// translation help. The negative answer stores localeTranslateRequest as false.
		menu(5);
		shadowOf(Fixtures.latestDialog()).clickOnItem(2);
		assertEquals(2, RecordingUtils.prefs.getInt("locale", 0));
		assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
		AlertDialog request = Fixtures.latestDialog();
		assertEquals(main.getString(R.string.translate_me), shadowOf(request).getMessage());
		Fixtures.click(request, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(RecordingUtils.prefs.getBoolean("localeTranslateRequest", true));
	}

	@Test
	public void backAsksToExitUntilDoNotShow() {
		main.onBackPressed();
		AlertDialog exit = Fixtures.latestDialog();
		assertEquals(main.getString(R.string.exit_app), shadowOf(exit).getTitle());
		// The negative button of the exit dialog both finishes the screen and turns the prompt
		// off.
		Fixtures.click(exit, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertFalse(PreferenceHelper.isExitPromptEnabled(main));

		// A new Main then finishes on back without a dialog: the latest dialog is still the
		// earlier one.
		Main again = Robolectric.buildActivity(Main.class).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertTrue(Fixtures.latestDialog() == exit);
	}
}
