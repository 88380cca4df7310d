/*
 * Checks the rules the screens build on without opening any screen: recording file names, which
 * files count as recordings, the stored record and ignore number lists, letter avatars and the
 * photo cache. Native graphics mode makes Bitmap and Canvas draw real pixels, so the avatar test
 * can read colours back.
 */
package com.tech.recordcaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.avatar.LetterColorGenerator;
import com.avatar.LetterDrawableBuilder;
import com.tortenia.adapters.PhotoCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/** The rules the screens rest on: file names, the number lists, avatars and the photo cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RecordingUtils utils;

	@Before
	public void setUp() {
		Fixtures.reset(tmp.getRoot());
		// Serves the instance methods; the static ones are called on the class.
		utils = new RecordingUtils(RuntimeEnvironment.getApplication());
	}

	@Test
	public void fileNamesGiveDateAndNumber() throws Exception {
		// The number is the second underscore field, and the date and time are the third and
		// fourth. Without the extension, date parsing gives null.
		String name = "INCOMING_+15550100_20260310_093012.amr";
		assertEquals("2026-03-10 09:30:12", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(RecordingUtils.parseDateFromFileName(name)));
		assertNull(RecordingUtils.parseDateFromFileName("INCOMING_5550100_20260310_093012"));
		assertEquals("+15550100", utils.getPhoneNumberFromFileName(name));
		// A name without an underscore yields no number.
		assertNull(utils.getPhoneNumberFromFileName("INCOMING.amr"));
		// The suffix is everything after the first underscore.
		assertEquals("+15550100_20260310_093012.amr", utils.getFileSuffix(name));
		// The direction prefix is matched regardless of case.
		assertTrue(utils.isIncomingFile("incoming_1_2_3.amr"));
	}

	@Test
	public void onlyFilesNamedByDirectionAreRecordings() throws Exception {
		// A lowercase direction and an UNKNOWN middle field both pass. A bare name, a folder with
		// a recording's name and a file that does not exist all fail.
		assertTrue(RecordingUtils.isRecordingFile(tmp.newFile("outgoing_5550100_20260310_093012.amr")));
		assertTrue(RecordingUtils.isRecordingFile(tmp.newFile("x_UNKNOWN_20260310_093012.amr")));
		assertFalse(RecordingUtils.isRecordingFile(tmp.newFile("UNKNOWN.amr")));
		assertFalse(RecordingUtils.isRecordingFile(tmp.newFolder("INCOMING_5550100_20260310_093012.amr")));
		assertFalse(RecordingUtils.isRecordingFile(new File(tmp.getRoot(), "INCOMING_missing.amr")));
	}

	@Test
	public void numberListsStoreEachNumberOnceWithoutSpaces() {
		// Spaces and dashes are removed, while the plus sign and parentheses stay.
		assertEquals("+1(555)1234567", RecordingUtils.normalizeNumber(" +1 (555) 123-4567 "));
		// The first two calls store the same 5550100, so the list ends up with two numbers. Lookup
		// takes its argument as given, so the spaced form is not found.
		utils.addRecordNumber(null, "555 0100");
		utils.addRecordNumber(null, "5550100");
		utils.addRecordNumber(null, "555-0101");
		assertEquals(2, utils.getRecordNumbers().size());
		assertTrue(utils.isRecordNumber(null, "5550100"));
		assertFalse(utils.isRecordNumber(null, "555 0100"));
		assertFalse(utils.isIgnoreNumber(null, "5550100"));

		// Removal finds "555-0101", which was stored as 5550101, and leaves only 5550100.
		utils.removeRecordNumber(null, "5550101");
		assertEquals(Arrays.asList("5550100"), utils.getRecordNumbers());
		utils.clearRecordNumbers();
		assertTrue(utils.getRecordNumbers().isEmpty());

		// An ignore list that cannot be parsed reads as empty instead of failing.
		RecordingUtils.prefsEditor.putString("ignoreNumbers", "not json").commit();
		assertTrue(utils.getIgnoreNumbers().isEmpty());
	}

	@Test
	public void letterAvatarIsSquareOrRoundTileOfTheLettersColour() {
		// The generator's colour for A, which both tiles must be painted with.
		int color = LetterColorGenerator.DEFAULT.getColor("A");

		Bitmap square = draw(LetterDrawableBuilder.builder().withDefaults().width(40).height(40).withShape().build("a", color));
		Bitmap round = draw(LetterDrawableBuilder.builder().withDefaults().width(40).height(40).withShape().buildRound("a", color));
		// The square tile fills its corner. The round one leaves the corner transparent but paints
		// (20, 3), inside the circle near the top. White pixels come from the letter.
		assertEquals(color, square.getPixel(1, 1));
		assertEquals(Color.TRANSPARENT, round.getPixel(1, 1));
		assertEquals(color, round.getPixel(20, 3));
		assertTrue(countWhite(square) > 0);

		// A null name with a digits-only number gives no avatar, while an empty name with bob
		// gives a drawable.
		assertEquals(null, RecordingUtils.getLetterAvatar(null, "5550100", LetterColorGenerator.DEFAULT, 40, null));
		assertTrue(RecordingUtils.getLetterAvatar("", "bob", LetterColorGenerator.DEFAULT, 40, null) instanceof LetterDrawableBuilder);
	}

	/**
	 * Checks that width(40) became the intrinsic width, then draws the avatar onto a fresh 40 x 40
	 * bitmap.
	 */
	private static Bitmap draw(LetterDrawableBuilder avatar) {
		assertEquals(40, avatar.getIntrinsicWidth());
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		avatar.setBounds(0, 0, 40, 40);
		avatar.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Counts the pixels that are exactly opaque white.
	 */
	private static int countWhite(Bitmap bitmap) {
		int white = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == Color.WHITE) {
					white++;
				}
			}
		}
		return white;
	}

	@Test
	public void photoCacheKeepsTheFirstBitmapForAKey() {
		PhotoCache cache = PhotoCache.getInstance();
		// A second put under the same key does not replace the first value.
		cache.put("5550100", "first");
		cache.put("5550100", "second");
		assertEquals("first", cache.get("5550100"));
	}
}
