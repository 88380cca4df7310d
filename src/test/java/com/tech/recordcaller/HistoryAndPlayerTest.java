/*
 * Drives the per-number history screen, the MyMediaPlayer screen and CallLogAdapter rows under
 * Robolectric. The input is files written into a temporary recording folder plus a stub contacts
 * provider that knows Bob. History lists and row photos load on worker threads, so each check
 * waits with Fixtures.waitFor while the main looper runs. The player is driven through
 * ShadowMediaPlayer, which must be given each file's duration before the screen opens it, or be
 * told to throw. Deletes go through a confirmation dialog whose positive button is pressed with
 * Fixtures.click.
 */
package com.tech.recordcaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortenia.adapters.CallLogAdapter;
import com.tortenia.adapters.ContactItem2;
import com.tortenia.adapters.PhotoCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** A number's history screen, the player, and the contact photos in the lists. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndPlayerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept so the photo test can add a second contact, with photo bytes, to the same registered
	 * provider.
	 */
	private Fixtures.Contacts contacts;

	@Before
	public void setUp() {
		// Runs first so the recording path points into this test's temporary folder before any
		// file is written or any screen is opened.
		Fixtures.reset(tmp.getRoot());
		// Bob's number is stored with a space, but the provider's phone lookup normalizes both
		// sides, so files named with 5550101 still resolve to Bob. A null photo id means Bob never
		// gets a photo.
		contacts = Fixtures.contacts().add("7", "Bob", "555 0101", null);
		// Only constructed with the application; the instance itself is dropped.
		new RecordingUtils(RuntimeEnvironment.getApplication());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void historyListsNumberNewestFirstAndDeletesFromOptions() throws Exception {
		// Two files for 5550101, one for another number and one that is not a recording. Only the
		// first two may be listed, and the one with the later name and modification time (2000000
		// ms against 1000000 ms) comes first.
		File older = Fixtures.recording("INCOMING_5550101_20260101_100000.amr", 1000000L);
		File newer = Fixtures.recording("OUTGOING_5550101_20260102_110000.amr", 2000000L);
		Fixtures.recording("INCOMING_5550999_20260103_120000.amr", 3000000L);
		Fixtures.recording("notes.txt", 4000000L);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), HistoryContactActivity.class).putExtra("phoneNumber", "5550101");
		final HistoryContactActivity screen = Robolectric.buildActivity(HistoryContactActivity.class, open).setup().get();
		// The list is filled on a worker thread, so the adapter stays null until the looper has
		// delivered the result.
		Fixtures.waitFor(() -> screen.adapter != null);
		assertEquals(Arrays.asList(newer.getPath(), older.getPath()), paths(screen.items));
		assertEquals("Bob", screen.getActionBar().getTitle());
		assertEquals(string(R.string.total_calls) + ": 2", screen.getActionBar().getSubtitle());

		// Tapping row 0, the newer file, opens a seven-entry options dialog; entry 1 asks to
		// delete, and the positive button confirms.
		screen.listView.performItemClick(null, 0, 0);
		AlertDialog options = Fixtures.latestDialog();
		ListView optionList = options.findViewById(R.id.listView);
		assertEquals(7, optionList.getAdapter().getCount());
		optionList.performItemClick(null, 1, 1);
		Fixtures.click(Fixtures.latestDialog(), DialogInterface.BUTTON_POSITIVE);

		// After the delete the screen drops the row and recounts, so the subtitle goes from 2 to
		// 1.
		assertFalse(newer.exists());
		assertEquals(Arrays.asList(older.getPath()), paths(screen.items));
		assertEquals(string(R.string.total_calls) + ": 1", screen.getActionBar().getSubtitle());
	}

	@Test
	public void historyWithNoRecordingClosesWithMessage() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HistoryContactActivity.class).putExtra("phoneNumber", "5550101");
		final HistoryContactActivity screen = Robolectric.buildActivity(HistoryContactActivity.class, open).setup().get();
		// No file exists for the number, so the screen closes itself and shows the
		// nothing-to-display toast. Both are waited for because the empty result comes from the
		// worker thread.
		Fixtures.waitFor(screen::isFinishing);
		Fixtures.waitFor(() -> string(R.string.nothing_to_display_text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * getCallTime holds the recording's path here, as the asserts compare it with File.getPath.
	 */
	private static ArrayList<String> paths(ArrayList<ContactItem2> items) {
		ArrayList<String> paths = new ArrayList<String>();
		for (ContactItem2 item : items) {
			paths.add(item.getCallTime());
		}
		return paths;
	}

	/**
	 * Opens the player on one file through the filePath and fileName extras; setup takes it
	 * through create, start and resume.
	 */
	private MyMediaPlayer player(File file) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyMediaPlayer.class)
				.putExtra("filePath", file.getPath()).putExtra("fileName", file.getName());
		return Robolectric.buildActivity(MyMediaPlayer.class, open).setup().get();
	}

	@Test
	public void playerPlaysPausesSeeksAndDeletes() throws Exception {
		File file = Fixtures.recording("INCOMING_5550101_20260101_100000.amr", 1000000L);
		// Registers 125900 ms with no preparation delay for this path. The screen shows whole
		// seconds: 125 s is 00:02:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(125900, 0));
		MyMediaPlayer screen = player(file);
		// The name comes from the number in the file name, looked up in the provider.
		assertEquals("Bob", ((TextView) screen.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("00:02:05", ((TextView) screen.findViewById(R.id.audioDuration)).getText().toString());

		screen.findViewById(R.id.play).performClick();
		// The player is a static field, so the test reads it from the class.
		assertTrue(MyMediaPlayer.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

		SeekBar seekBar = screen.findViewById(R.id.seekBar);
		// Calls the listener as if the user dragged to 65000 ms. One second of looper time later
		// the bar reads 66000, and the clock shows 66 s as 00:01:06.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
		// The clock and bar follow once a second while playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(66000, seekBar.getProgress());
		assertEquals("00:01:06", ((TextView) screen.findViewById(R.id.currentPosition)).getText().toString());

		screen.findViewById(R.id.pause).performClick();
		assertFalse(MyMediaPlayer.mediaPlayer.isPlaying());

		// onDelete asks first; confirming removes the file and closes the screen.
		screen.onDelete(null);
		Fixtures.click(Fixtures.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(file.exists());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void playerDeletesFileThatDoesNotPlay() throws Exception {
		File file = Fixtures.recording("OUTGOING_5550101_20260101_100000.amr", 1000000L);
		// No media info is registered for this path, so the shadow player cannot open it. During
		// setup the screen deletes the file, shows the damaged-file toast and finishes.
		MyMediaPlayer screen = player(file);
		assertFalse(file.exists());
		assertEquals(string(R.string.error_file_damage), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void playerClosesWhenFileNoLongerPlaysOnReturn() throws Exception {
		File file = Fixtures.recording("INCOMING_5550101_20260101_100000.amr", 1000000L);
		DataSource source = DataSource.toDataSource(file.getPath());
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(125900, 0));
		// Calls in a wrong state throw, as on a device.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyMediaPlayer.class)
				.putExtra("filePath", file.getPath()).putExtra("fileName", file.getName());
		// The first open happens in setup, before any exception is registered, so it succeeds.
		ActivityController<MyMediaPlayer> controller = Robolectric.buildActivity(MyMediaPlayer.class, open).setup();
		controller.pause();
		// Opening this path is made to throw only after pause, so the failure shows up when the
		// screen comes back.
		ShadowMediaPlayer.addException(source, new IOException("damaged"));
		controller.resume();

		// Play after the failed reopen deletes the file, finishes the screen and leaves the static
		// player null.
		controller.get().findViewById(R.id.play).performClick();
		assertFalse(file.exists());
		assertTrue(controller.get().isFinishing());
		assertNull(MyMediaPlayer.mediaPlayer);
	}

	@Test
	public void contactPhotoIsLoadedCachedAndShown() throws Exception {
		// A 10 x 20 PNG is served as Dana's photo; photo id 80 lets the provider's contacts query
		// return the bytes.
		Bitmap photo = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		contacts.add("8", "Dana", "5550202", "80").photo = bytes.toByteArray();
		File file = Fixtures.recording("INCOMING_5550202_20260101_100000.amr", 1000000L);

		ArrayList<ContactItem2> items = new ArrayList<ContactItem2>(Arrays.asList(new ContactItem2(file.getPath())));
		// Builds one row directly. The name is set at once, while the photo arrives later from a
		// worker thread.
		View row = new CallLogAdapter(RuntimeEnvironment.getApplication(), items).getView(0, null, null);
		final ImageView picture = row.findViewById(R.id.picture);
		assertEquals("Dana", ((TextView) row.findViewById(R.id.contactName)).getText().toString());
		Fixtures.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);

		// The 10 x 20 source is shown as a square of civ_picture_size on each side. That same
		// bitmap is cached under the number taken from the file name.
		int size = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.civ_picture_size);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(size, shown.getWidth());
		assertEquals(size, shown.getHeight());
		assertEquals(shown, PhotoCache.getInstance().get("5550202"));
		// Bob has no photo id, so nothing is cached for his number.
		assertNull(PhotoCache.getInstance().get("5550101"));
	}
}
