package com.tortenia.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * An adapter which loads and displays a list with icon on left and texts on
 * right of the icon.<br>
 * Example:<br>
 * <b style="font-size:large">Smiley Text Here</b><br>
 * The icon is set as the left compound drawable of the text view.
 */
public class IconLeftListAdapter extends ArrayAdapter<String> {

	/**
	 * Uses the platform dialog item layout, whose text view is android.R.id.text1.
	 */
	private final static int LAYOUT = android.R.layout.select_dialog_item;
	private final static int TEXT_VIEW_ID = android.R.id.text1;
	private final static float PADDING = 12;

	private List<Integer> icons;

	/**
	 * Creates a ListAdapter object that will display the specified strings as a
	 * list of items with an icon on left and text on right side of the
	 * icon.
	 * 
	 * @param context
	 *            The context where this adapter will operate.
	 * @param objects
	 *            An array of strings that will be represented by this adapter.
	 * @param icons
	 *            An array of icon resources at respective indexes.
	 */
	public IconLeftListAdapter(Context context, String[] objects, Integer[] icons) {
		super(context, LAYOUT, objects);
		// Fixed-size list backed by the caller's array, so later changes to that array show up
		// here.
		this.icons = Arrays.asList(icons);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and binds the string; only the icon and its
		// padding are added here.
		View v = super.getView(position, convertView, parent);
		TextView textView = (TextView) v.findViewById(TEXT_VIEW_ID);
		// icons needs an entry for every position of objects, or this throws.
		int icon = icons.get(position);
		textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		DisplayMetrics metrics = getContext().getResources()
				.getDisplayMetrics();
		// 12 dp converted to pixels and truncated, e.g. 18 px at density 1.5 and 36 px at density
		// 3.0.
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, PADDING, metrics);
		textView.setCompoundDrawablePadding(padding);
		return v;
	}
}
