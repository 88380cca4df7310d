/*
 * Backs an expandable list of call entries grouped under titles, with group rows showing the title
 * and child rows showing name, number, direction icon, date and avatar. Two lists are kept:
 * allGroups holds every group, and groups holds the ones currently shown, which filter rebuilds.
 * Child binding fills missing item fields on demand (formatted number, contact name and photo URI,
 * icon, date text) and stores them in the ContactItem2. Because filtered groups share the same
 * item objects as allGroups, values cached in either path are reused by the other.
 */
package com.tortenia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avatar.LetterColorGenerator;
import com.tech.recordcaller.R;
import com.tech.recordcaller.RecordingUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class GroupedContactAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * The full, unfiltered set; filter reads from it and never changes it.
	 */
	private ArrayList<ContactGroup> allGroups;
	/**
	 * The visible set that every position-based method indexes into; filter clears and refills it.
	 */
	private ArrayList<ContactGroup> groups;
	private RecordingUtils contactHelper;
	private LayoutInflater inflater;
	private LetterColorGenerator colorGenerator;
	private Drawable defaultAvatar;
	private int pictureSize;
	private Drawable incomingIcon, outgoingIcon;

	public GroupedContactAdapter(Context context, ArrayList<ContactGroup> groups) {
		this.context = context;
		this.groups = new ArrayList<ContactGroup>();
		// Both lists are fresh copies of the caller's list, so later changes to that list do not
		// reach the adapter, though the ContactGroup objects themselves are shared.
		this.groups.addAll(groups);
		this.allGroups = new ArrayList<ContactGroup>();
		this.allGroups.addAll(groups);
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contactHelper = new RecordingUtils(context);
		this.incomingIcon = ContextCompat.getDrawable(context, R.drawable.action_incoming);
		this.outgoingIcon = ContextCompat.getDrawable(context, R.drawable.action_outgoing);
		defaultAvatar = ContextCompat.getDrawable(context, R.drawable.contact_avatar);
		// Pixel size passed to the letter-avatar builder for rows without a photo.
		pictureSize = context.getResources().getDimensionPixelSize(R.dimen.civ_picture_size);
		colorGenerator = LetterColorGenerator.DEFAULT;
		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getContacts().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		ContactItem2 item = (ContactItem2) getChild(groupPosition, childPosition);
		CallLogViewHolder holder;

		if (convertView == null) {
			// Inflated without a parent, so the root attributes of the row layout are not applied
			// as layout params.
			convertView = inflater.inflate(R.layout.by_date_list_item, null);
			holder = new CallLogViewHolder();
			
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(R.id.contactName);
			holder.phone = (TextView) convertView.findViewById(R.id.phone_number);
			holder.date = (TextView) convertView.findViewById(R.id.call_dated);
			
			convertView.setTag(holder);
		} else {
			holder = (CallLogViewHolder) convertView.getTag();
		}

		holder.position = childPosition;
		String fileName = item.getRawNumber();
		String formattedNumber = item.getFormattedNumber();
		
		// The formatted number is derived once from the raw file name and cached on the item.
		if(formattedNumber == null){
			
			formattedNumber = contactHelper.getPhoneNumberFromFileName(fileName);
			item.setFormattedNumber(formattedNumber);
		}
		
		String fromContactName = item.getContactName();
		String photoUri = item.getPhotoUri();
		// Contact lookup runs only while the item has no name; the name falls back to the number
		// when the lookup finds none. Once a non-null name is stored, later binds skip both the
		// name and photo lookups.
		if (fromContactName == null) {
			Pair<String, String> contactInfo = RecordingUtils.getContactInfo(context, formattedNumber);
			if(contactInfo != null){
				fromContactName = contactInfo.first;
				photoUri = contactInfo.second;
			}
			if (fromContactName == null || fromContactName.length() <= 0) {
				fromContactName = formattedNumber;
			}
			
			item.setContactName(fromContactName);
			item.setPhotoUri(photoUri);
		}
		
		holder.name.setText(fromContactName);
		holder.phone.setText(formattedNumber);
		
		
		Drawable actionIcon = item.getActionIcon();
		if (actionIcon == null) {
			// Direction comes from the raw file name: any case of "incoming" in it selects the
			// incoming icon, anything else the outgoing one.
			actionIcon = item.getRawNumber().toUpperCase()
					.contains("INCOMING") ? incomingIcon : outgoingIcon;
			item.setActionIcon(actionIcon);
		}
		// The icon is drawn left of the number text rather than in its own view.
		holder.phone.setCompoundDrawablesWithIntrinsicBounds(actionIcon, null, null, null);

		String timeFromFile = item.getDateText();
		// Date text is formatted from callTime once and then cached on the item.
		if(timeFromFile == null){
			timeFromFile = contactHelper.getFileTime(item.getCallTime());
			item.setDateText(timeFromFile);
		}
		holder.date.setText(timeFromFile);
		
		// With no photo URI a letter avatar is built from name and number. Otherwise a bitmap
		// cached under the formatted number is shown, or ContactPhotoLoader is asked to fill the
		// view.
		if (photoUri == null) {
			Drawable d = RecordingUtils.getLetterAvatar(fromContactName, formattedNumber, colorGenerator, pictureSize, defaultAvatar);
			holder.picture.setImageDrawable(d);
		} else {
			PhotoCache cacheInstance = PhotoCache.getInstance();
			Bitmap b = (Bitmap) cacheInstance.get(formattedNumber);
			if (b == null) {
				ContactPhotoLoader.loadInto(context, photoUri, formattedNumber, holder.picture);
			} else {
				holder.picture.setImageBitmap(b);
			}
		}
		
		// Same theme rule as the group rows: codes 1 and 5 give black names, others white, with
		// "3" as default.
		int themeCode = Integer.parseInt(RecordingUtils.prefs.getString("savedTheme", "3"));
		if(themeCode != 1 && themeCode != 5){
			holder.name.setTextColor(Color.WHITE);
		}else{
			holder.name.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getContacts().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ContactGroup group = (ContactGroup) getGroup(groupPosition);
		CallLogViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_group, null);
			holder = new CallLogViewHolder();
			
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.lblListHeader);
			// Bold is set once when the view is inflated, and recycled header views keep it.
			holder.subtitle.setTypeface(null, Typeface.BOLD);
			
			convertView.setTag(holder);
		} else {
			holder = (CallLogViewHolder) convertView.getTag();
		}

		holder.subtitle.setText(group.getTitle());
		
		int themeCode = Integer.parseInt(RecordingUtils.prefs.getString("savedTheme", "3"));
		if(themeCode != 1 && themeCode != 5){
			holder.subtitle.setTextColor(Color.WHITE);
		}else{
			holder.subtitle.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// Keeps only the contacts whose name or number contains the given text
	public void filter(String charText) {
		// Matching ignores case on both sides. For example, query "Ann" becomes "ann" and matches
		// the name "Anna", and "55" matches any number containing "55".
		charText = charText.toLowerCase();

		groups.clear();
		
		if (charText.isEmpty()) {
			// An empty query restores every group, including ones an earlier filter dropped.
			groups.addAll(allGroups);
		} else {
			for (ContactGroup gr : allGroups) {
				
				ArrayList<ContactItem2> tempGroups = gr.getContacts();
				ArrayList<ContactItem2> temp = new ArrayList<ContactItem2>();
				for (ContactItem2 item : tempGroups) {
					String phone = item.getFormattedNumber();
					// Items never shown yet have no cached number or name, so filter resolves them
					// here the same way getChildView does.
					if(phone == null){
						phone = contactHelper.getPhoneNumberFromFileName(item.getRawNumber());
						item.setFormattedNumber(phone);
					}
					
					String name = item.getContactName();
					// The photo URI is cached with the name, as getChildView does, because
					// getChildView looks neither up again once the name is set.
					if (name == null) {
						Pair<String, String> contactInfo = RecordingUtils.getContactInfo(context, phone);
						if (contactInfo != null) {
							name = contactInfo.first;
							item.setPhotoUri(contactInfo.second);
						}
						if (name == null || name.length() <= 0) {
							name = phone;
						}
						item.setContactName(name);
					}
					// These guards keep the contains calls from failing when the lookup and the
					// raw-name conversion both produced nothing.
					if (name == null) {
						name = "";
					}
					if (phone == null) {
						phone = "";
					}
					if (name.toLowerCase().contains(charText) || phone.toLowerCase().contains(charText)) {
						temp.add(item);
					}
				}
				// Groups with no match are left out, and a matching group is rebuilt with the same
				// title and a new list, so allGroups' lists stay whole.
				if(temp.size() > 0){
					ContactGroup g = new ContactGroup(gr.getTitle(), temp);
					groups.add(g);
				}
			}

		}
		notifyDataSetChanged();
	}

}
