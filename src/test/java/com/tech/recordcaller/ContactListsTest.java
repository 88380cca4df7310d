package com.tech.recordcaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avatar.LetterDrawableBuilder;
import com.tortenia.adapters.ContactItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The ignore list, the record-only list and the two multi-select screens that add to them. */
@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {

	private Fixtures.Contacts contacts;
	private RecordingUtils utils;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		Fixtures.reset(tmp.getRoot());
		contacts = Fixtures.contacts()
				.add("1", "Bob", "555 0101", null)
				.add("2", "Alice", "555-0102", null)
				.add("3", "Carol", "+1 555 0103", null);
		utils = new RecordingUtils(RuntimeEnvironment.getApplication());
	}

	private static ArrayList<String> names(ArrayList<ContactItem> items) {
		ArrayList<String> names = new ArrayList<String>();
		for (ContactItem item : items) {
			names.add(item.getName());
		}
		return names;
	}

	/** The row the list shows for that position, laid out in the window. */
	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void ignoreListShowsNamesSortedAndAddsPickedContact() throws Exception {
		utils.addIgnoreNumber(null, "5550101");
		utils.addIgnoreNumber(null, "5559999");
		final IgnoreContactsActivity screen = Robolectric.buildActivity(IgnoreContactsActivity.class).setup().get();
		Fixtures.waitFor(() -> screen.listView.getAdapter() != null);
		assertEquals(Arrays.asList("5559999", "Bob"), names(screen.contacts));
		View first = row(screen.listView, 1);
		assertEquals("Bob", ((TextView) first.findViewById(R.id.contact_name)).getText().toString());
		assertTrue(((ImageView) first.findViewById(R.id.picture)).getDrawable() instanceof LetterDrawableBuilder);

		// The single-contact picker answers with the phone row's URI.
		screen.OnAddMoreContacts(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/2")));
		assertTrue(utils.getIgnoreNumbers().contains("5550102"));
		assertTrue(names(screen.contacts).contains("Alice"));
	}

	@Test
	public void ignoreListRemovesOneAndClearsAll() throws Exception {
		utils.addIgnoreNumber(null, "5550101");
		utils.addIgnoreNumber(null, "5550102");
		final IgnoreContactsActivity screen = Robolectric.buildActivity(IgnoreContactsActivity.class).setup().get();
		Fixtures.waitFor(() -> screen.listView.getAdapter() != null);

		// Rows are sorted by name: Alice first.
		row(screen.listView, 0).findViewById(R.id.remove).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, screen.contacts.size());
		assertEquals(Arrays.asList("5550101"), utils.getIgnoreNumbers());

		screen.OnRecordAllContacts(null);
		Fixtures.click(Fixtures.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		Fixtures.waitFor(() -> screen.contacts.isEmpty() && screen.listView.getAdapter() != null);
		assertTrue(utils.getIgnoreNumbers().isEmpty());
	}

	@Test
	public void addContactsSelectsAllCountsAndSavesIgnored() throws Exception {
		final AddContactsActivity screen = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
		Fixtures.waitFor(() -> screen.adapter != null);
		assertEquals(Arrays.asList("Alice", "Bob", "Carol"), names(screen.contacts));
		Button add = screen.findViewById(R.id.btn_add);

		// Nothing selected: a prompt, nothing saved.
		screen.onAddContacts(add);
		assertEquals(getString(R.string.select_contact_to_add_text), ShadowToast.getTextOfLatestToast());
		assertTrue(utils.getIgnoreNumbers().isEmpty());

		CheckBox selectAll = screen.findViewById(R.id.selectAllCheckBox);
		selectAll.setChecked(true);
		assertEquals(getString(R.string.add_selected_contacts_text) + " : 3", add.getText().toString());

		// Unticking one row unticks select-all but keeps the other two.
		((CheckBox) row(screen.listView, 0).findViewById(R.id.check_box)).setChecked(false);
		assertFalse(selectAll.isChecked());
		assertEquals(getString(R.string.add_selected_contacts_text) + " : 2", add.getText().toString());

		screen.onAddContacts(add);
		Fixtures.click(Fixtures.latestDialog(), DialogInterface.BUTTON_POSITIVE);
		Fixtures.waitFor(screen::isFinishing);
		ArrayList<String> saved = utils.getIgnoreNumbers();
		assertEquals(2, saved.size());
		assertTrue(saved.containsAll(Arrays.asList("5550101", "+15550103")));
	}

	@Test
	public void recordOnlyListAddsSeveralAndRebuildsOnPublish() throws Exception {
		ActivityController<RecordOnlyContactsActivity> controller = Robolectric.buildActivity(RecordOnlyContactsActivity.class).setup();
		final RecordOnlyContactsActivity screen = controller.get();
		Fixtures.waitFor(() -> screen.listView.getAdapter() != null);
		assertTrue(screen.contacts.isEmpty());

		screen.OnAddMoreContacts(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		final AddContactsForRecordOnlyActivity add = Robolectric.buildActivity(AddContactsForRecordOnlyActivity.class, next).setup().get();
		Fixtures.waitFor(() -> add.adapter != null);
		((CheckBox) row(add.listView, 2).findViewById(R.id.check_box)).setChecked(true);
		add.onAddContacts(null);
		Fixtures.click(Fixtures.latestDialog(), DialogInterface.BUTTON_POSITIVE);

		// Saving publishes 1, and the open list rebuilds itself from the stored numbers.
		Fixtures.waitFor(() -> add.isFinishing() && screen.contacts.size() == 1 && screen.listView.getAdapter() != null);
		assertEquals(Arrays.asList("+15550103"), utils.getRecordNumbers());
		assertEquals("Carol", screen.contacts.get(0).getName());

		// A number picked alone and removed at once leaves the stored list.
		screen.OnAddMoreContacts(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/2")));
		row(screen.listView, 1).findViewById(R.id.remove).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("+15550103"), utils.getRecordNumbers());

		row(screen.listView, 0).findViewById(R.id.remove).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(utils.getRecordNumbers().isEmpty());
		assertTrue(screen.isFinishing());
		int observers = StatusNotifier.getInstance().countObservers();
		controller.destroy();
		assertEquals(observers - 1, StatusNotifier.getInstance().countObservers());
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
