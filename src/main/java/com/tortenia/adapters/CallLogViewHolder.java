package com.tortenia.adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * CallLogAdapter sets only picture, name, phone, date and position.
 */
public class CallLogViewHolder {

	ImageView picture;
	TextView name;
	TextView phone;
	TextView date;

	ImageView badge;
	TextView extraText;

	Button actionButton;
	public int position;

	TextView subtitle;

}
