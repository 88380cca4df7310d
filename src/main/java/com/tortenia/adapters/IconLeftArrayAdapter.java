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
 * Shows each string with the icon at the same index as its left compound drawable. icons needs an
 * entry for every position, or getView throws.
 */
public class IconLeftArrayAdapter extends ArrayAdapter<String> {

	private final static int	LAYOUT			= android.R.layout.select_dialog_item;
	private final static int	TEXT_VIEW_ID	= android.R.id.text1;
	private final static float	PADDING			= 12;
	private List<Integer>		icons;

	public IconLeftArrayAdapter(Context context, String[] objects, Integer[] icons) {
		super(context, LAYOUT, objects);
		// The list is fixed-size and backed by the caller's array.
		this.icons = Arrays.asList(icons);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView textView = (TextView) v.findViewById(TEXT_VIEW_ID);
		int icon = icons.get(position);
		textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// 12 dp in pixels, truncated: at density 1.5 this gives 18 px, at 2.0 it gives 24 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING, metrics);
		textView.setCompoundDrawablePadding(padding);
		return v;
	}

}
