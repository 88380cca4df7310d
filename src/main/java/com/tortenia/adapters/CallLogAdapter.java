package com.tortenia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.avatar.LetterColorGenerator;
import com.tech.recordcaller.R;
import com.tech.recordcaller.RecordingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * allItems is the full list and visibleItems the current filtered view; getView reads only
 * visibleItems.
 */
public class CallLogAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<ContactItem2> allItems = null;
	private List<ContactItem2> visibleItems = null;

	private CallLogFilter filter = new CallLogFilter();
	private RecordingUtils contactLookup;

	private LetterColorGenerator colorGenerator;
	private Drawable incomingIcon;
	private Drawable outgoingIcon;
	private Drawable defaultAvatar;

	private int pictureSize;

	public CallLogAdapter(Context c, ArrayList<ContactItem2> cItems) {
		context = c;
		allItems = cItems;
		// Both fields start as the caller's list, so until the first filter result is published
		// the adapter shows that list itself.
		visibleItems = cItems;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contactLookup = new RecordingUtils(c);
		incomingIcon = ContextCompat.getDrawable(c,
				R.drawable.action_incoming);
		outgoingIcon = ContextCompat.getDrawable(c,
				R.drawable.action_outgoing);

		defaultAvatar = ContextCompat.getDrawable(c,
				R.drawable.contact_avatar);

		pictureSize = c.getResources().getDimensionPixelSize(
				R.dimen.civ_picture_size);

		colorGenerator = LetterColorGenerator.DEFAULT;
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int location) {
		return visibleItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		final CallLogViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new CallLogViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(R.id.contactName);
			holder.phone = (TextView) convertView
					.findViewById(R.id.phone_number);
			holder.date = (TextView) convertView.findViewById(R.id.call_dated);

			convertView.setTag(holder);
		} else {
			holder = (CallLogViewHolder) convertView.getTag();
		}
		// Set on every bind, including reused rows, so it always matches the item shown.
		holder.position = position;

		// Get the current call log entry
		final ContactItem2 item = visibleItems.get(position);

		// Extract the phone number
		String rawNumber = item.getRawNumber();
		// Without a raw number the file name of the path in getCallTime is used, e.g.
		// "/a/b/rec.amr" gives "rec.amr". Each derived value is stored on the item, so later binds
		// and the filter skip the work.
		if (rawNumber == null) {
			final File recordingFile = new File(item.getCallTime());
			rawNumber = recordingFile.getName();
			item.setRawNumber(rawNumber);
		}
		String number = item.getFormattedNumber();
		if (number == null) {
			number = contactLookup.getPhoneNumberFromFileName(rawNumber);
			item.setFormattedNumber(number);
		}
		holder.phone.setText(number);

		// Set the action icon
		Drawable icon = item.getActionIcon();
		if (icon == null) {
			// rawNumber is non-null here because it was filled just above. The upper-cased raw
			// number is tested against "INCOMING"; any other result gets the outgoing icon.
			if (StringUtils.contains(rawNumber.toUpperCase(), "INCOMING")) {
				icon = incomingIcon;
			} else {
				icon = outgoingIcon;
			}
			item.setActionIcon(icon);
		}
		holder.phone
				.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

		// Set the contact name
		String contactName = item.getContactName();
		String photoUri = item.getPhotoUri();
		if (contactName == null) {
			final Pair<String, String> contactInfo = RecordingUtils
					.getContactInfo(context, number);
			if (contactInfo != null) {
				contactName = contactInfo.first;
				photoUri = contactInfo.second;
			}

			// A missing or empty contact name falls back to the formatted number. Storing it makes
			// contactName non-null, so the lookup runs only once per item even when nothing was
			// found.
			if (contactName == null || contactName.length() <= 0) {
				contactName = number;
			}

			item.setContactName(contactName);
			item.setPhotoUri(photoUri);
		}
		holder.name.setText(contactName);

		// Set the date
		String dateText = item.getDateText();
		if (dateText == null) {
			dateText = contactLookup.getFileDateTime(item.getCallTime());
			item.setDateText(dateText);
		}
		holder.date.setText(dateText);

		// Asynchronously load the contact image
		// if we don't have another view already loading an image there
		if (photoUri == null) {
			// No photo URI: a letter avatar is drawn from the name and number.
			holder.picture.setImageDrawable(RecordingUtils.getLetterAvatar(
					contactName, number, colorGenerator, pictureSize,
					defaultAvatar));
		} else {
			// Try to get the photo bitmap from the cached images
			final Bitmap bitmap = (Bitmap) PhotoCache.getInstance().get(number);
			if (bitmap == null) {
				// On a cache miss this also puts a placeholder in the view and starts a load
				// unless the same URI is already loading into it.
				ContactPhotoLoader.loadInto(context, photoUri, number,
						holder.picture);
			} else {
				holder.picture.setImageBitmap(bitmap);
			}
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	private class CallLogFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// The constraint must be non-null. Matching is case-insensitive because both sides are
			// lower-cased.
			final String searchText = constraint.toString().toLowerCase();
			final FilterResults filteredItems = new FilterResults();

			// These locals shadow the fields. A new list is built, so the shown list changes only
			// when publishResults runs.
			final List<ContactItem2> allItems = CallLogAdapter.this.allItems;
			final int count = allItems.size();

			final List<ContactItem2> visibleItems = new ArrayList<ContactItem2>(
					count);
			ContactItem2 item;
			CallLogAdapter adapter = CallLogAdapter.this;
			String number;
			String fileName;
			String photoUri;
			String contactName;

			for (int i = 0; i < count; i++) {
				item = allItems.get(i);
				fileName = item.getRawNumber();

				// Set the raw number if missing
				if (fileName == null) {
					// Same file-name fallback as getView, so whichever runs first fills the item.
					final File recordingFile = new File(item.getCallTime());
					final String recordingFileName = recordingFile.getName();
					item.setRawNumber(recordingFileName);
				}

				// Set the formatted number if missing
				number = item.getFormattedNumber();
				if (number == null) {
					number = adapter.contactLookup
							.getPhoneNumberFromFileName(item.getRawNumber());
					item.setFormattedNumber(number);
				}

				// Load up the contact name and contact photo if missing
				contactName = item.getContactName();
				photoUri = item.getPhotoUri();
				if (contactName == null) {
					final Pair<String, String> contactInfo = RecordingUtils
							.getContactInfo(adapter.context, number);
					if (contactInfo != null) {
						contactName = contactInfo.first;
						photoUri = contactInfo.second;
					}

					if (contactName == null || contactName.length() <= 0) {
						contactName = number;
					}

					// The photo URI is stored before the name, so a row bound meanwhile on the UI
					// thread that sees the name also sees the photo.
					item.setPhotoUri(photoUri);
					item.setContactName(contactName);
				}

				// Re-read so items filled earlier are compared with their stored values.
				contactName = item.getContactName();
				number = item.getFormattedNumber();

				if (contactName == null) {
					contactName = "";
				}

				if (number == null) {
					number = "";
				}

				contactName = contactName.toLowerCase();
				number = number.toLowerCase();

				// An item matches when the search text appears anywhere in its name or its number.
				if (contactName.contains(searchText)
						|| number.contains(searchText)) {
					visibleItems.add(item);
				}
			}

			filteredItems.values = visibleItems;
			filteredItems.count = visibleItems.size();

			return filteredItems;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The filtered list replaces visibleItems; allItems is kept for the next search.
			visibleItems = (List<ContactItem2>) results.values;
			notifyDataSetChanged();
		}
	}

}
