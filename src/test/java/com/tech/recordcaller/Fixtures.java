package com.tech.recordcaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test input: a contacts provider, recording files, and waiting for the screens' worker threads. */
public class Fixtures {

	/** Answers the contacts queries the app makes: phone lookup, phone rows and contact photos. */
	public static class Contacts extends ContentProvider {
		private final List<String[]> rows = new ArrayList<String[]>();
		public byte[] photo;

		/** id, name, number; photoId null for a contact without a photo. */
		public Contacts add(String id, String name, String number, String photoId) {
			rows.add(new String[] { id, name, number, photoId });
			return this;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> path = uri.getPathSegments();
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				boolean match;
				if (path.get(0).equals("phone_lookup")) {
					match = RecordingUtils.normalizeNumber(row[2]).equals(RecordingUtils.normalizeNumber(path.get(1)));
				} else if (path.get(0).equals("contacts")) {
					match = row[0].equals(path.get(1)) && row[3] != null && photo != null;
				} else {
					String id = args != null ? args[0] : selection == null ? null : selection.substring(selection.indexOf('=') + 1);
					match = id == null || id.equals(row[0]);
				}
				if (match) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						switch (projection[i]) {
							case "_id": values[i] = row[0]; break;
							case "display_name": values[i] = row[1]; break;
							case "data1": values[i] = row[2]; break;
							case "photo_id": values[i] = row[3]; break;
							case "data15": values[i] = photo; break;
						}
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Drops the screens an earlier test left observing StatusNotifier, which outlives each test's
	 * application, and sets a fresh recording folder.
	 */
	public static void reset(File folder) {
		StatusNotifier.getInstance().deleteObservers();
		RecordingUtils.recordingPath = folder + "/recordings";
	}

	public static Contacts contacts() {
		return Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
	}

	/** A recording file in a fresh recording folder, modified at the given time. */
	public static File recording(String name, long modified) throws IOException {
		File folder = new File(RecordingUtils.recordingPath);
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(name.getBytes());
		}
		file.setLastModified(modified);
		return file;
	}

	/** Runs the main looper until the condition holds, for screens that load on a worker thread. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	public static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
