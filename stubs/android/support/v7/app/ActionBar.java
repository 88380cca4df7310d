/*
 * Stand-in for the support library's ActionBar under the short member names the app calls:
 * each one hands on to the platform action bar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

	private final android.app.ActionBar bar;

	public ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	/** Home as up. */
	public void a(boolean enabled) {
		bar.setDisplayHomeAsUpEnabled(enabled);
	}

	/** Show home. */
	public void b(boolean enabled) {
		bar.setDisplayShowHomeEnabled(enabled);
	}

	/** Use logo. */
	public void c(boolean enabled) {
		bar.setDisplayUseLogoEnabled(enabled);
	}

	/** Home button enabled. */
	public void d(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	/** Title. */
	public void a(CharSequence title) {
		bar.setTitle(title);
	}

	/** Subtitle. */
	public void b(CharSequence subtitle) {
		bar.setSubtitle(subtitle);
	}

	/** Icon. */
	public void a(Drawable icon) {
		bar.setIcon(icon);
	}
}
