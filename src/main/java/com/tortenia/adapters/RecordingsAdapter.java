package com.tortenia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.recordcaller.DeleteRecordings;
import com.tech.recordcaller.R;
import com.tech.recordcaller.RecordingUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of recordings with a check box each; the box state is stored on the item as its flag.
 */
@SuppressLint("InflateParams")
public class RecordingsAdapter extends BaseAdapter {

	private ArrayList<ContactItem2> recordings;
	private DeleteRecordings activity;
	private RecordingUtils contactLookup = null;
	private LayoutInflater inflater;
	/**
	 * One formatter shared by all rows, using the default locale and time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd MMM yyyy HH:mm:ss");

	public RecordingsAdapter(DeleteRecordings activity,
			ArrayList<ContactItem2> recordings) {
		this.activity = activity;
		this.recordings = recordings;
		contactLookup = new RecordingUtils(activity);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return recordings.size();
	}

	@Override
	public Object getItem(int position) {
		return recordings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView date;
		CheckBox checkBox;
		int position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null;
		try {
			if (view != null) {
				holder = (ViewHolder) view.getTag();
				// Retag before setChecked at the end, which may fire the listener; otherwise the
				// previous item's flag would be overwritten.
				holder.checkBox.setTag(recordings.get(position));
			} else {
				view = inflater.inflate(R.layout.delete_recordings_list_item,
						null);

				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.date = (TextView) view.findViewById(R.id.dated);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
				final ViewHolder created = holder;
				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								final ContactItem2 contactItem = (ContactItem2) created.checkBox
										.getTag();
								// The item's flag mirrors the box, then the activity is told so it
								// can update its selection.
								contactItem.setFlagged(buttonView.isChecked());
								activity.onSelectionChanged();
							}
						});
				view.setTag(holder);
				// The tag is set before setChecked below, which can fire the listener and read it.
				holder.checkBox.setTag(recordings.get(position));
			}
			// Refreshed on every bind, including reused rows.
			holder.position = position;
			// Extract the call time and date
			ContactItem2 item = recordings.get(position);
			String callTime = item.getCallTime();
			String dated = item.getDateText();
			// The date comes from the recording file's last-modified time; a missing file yields
			// 0, which formats as the epoch in local time.
			if (dated == null) {
				final File recordingFile = new File(callTime);
				final long lastModified = recordingFile.lastModified();
				final Date callDate = new Date(lastModified);
				dated = dateFormat.format(callDate);
				item.setDateText(dated);
			}

			// Extract the number
			String number = item.getFormattedNumber();
			if (number == null) {
				number = contactLookup.getPhoneNumberFromFileName(item
						.getRawNumber());
				item.setFormattedNumber(number);
			}

			// Get the name
			String name = item.getContactName();
			// Falls back to the number when no name is found; storing it prevents repeated
			// lookups.
			if (name == null) {
				name = RecordingUtils.getContactName(activity, number);
				if (name == null || name.length() <= 0)
					name = number;
				item.setContactName(name);
			}

			// This adapter never derives the icon; an item without one shows no image.
			holder.icon.setImageDrawable(item.getActionIcon());
			holder.name.setText(name);
			holder.date.setText(dated);
			holder.checkBox.setChecked(item.isFlagged());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}
}
