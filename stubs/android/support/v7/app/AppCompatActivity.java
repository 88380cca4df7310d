/*
 * Stand-in for the support library's AppCompatActivity (not on any class path here): a plain
 * platform Activity whose getSupportActionBar() wraps the platform action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	/** Null when the theme gives the window no action bar. */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}
}
