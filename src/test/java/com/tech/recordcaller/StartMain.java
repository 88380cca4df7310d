/*
 * A Robolectric test drives Main through its creation lifecycle under native graphics mode. It
 * then walks the decor view tree depth first to print visible texts, and draws that same tree into
 * an ARGB bitmap saved as PNG.
 */
package com.tech.recordcaller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: launches Main as the launcher would, prints the texts on screen and writes the
 * screen to target/main-screen.png. Run with: mvn test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

	@Test
	public void start() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so the window is
		// laid out before its size is read below.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View screen = main.getWindow().getDecorView();
		System.out.println("Title: " + main.getActionBar().getTitle());
		printTexts(screen);
		// Width and height come from the laid-out decor view; createBitmap throws if either is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// isShown() is false if this view or any ancestor is hidden, so texts under hidden parents
		// are skipped.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println("Text: " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		}
		// Children are visited even when this group is hidden; only printing is filtered, not the
		// walk.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
