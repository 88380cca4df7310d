/*
 * Lists contacts on the ignore list, each row showing avatar, name, number and a remove button.
 * Binding fills a missing name and photo URI from the contacts lookup and writes them back to the
 * ContactItem, using its label field to hold the photo URI. Pressing remove fades the row and then
 * takes the contact out of the activity's list. It then refreshes the activity's adapter, drops
 * the number from the ignore store, and closes the activity once its list is empty.
 */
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avatar.LetterColorGenerator;
import com.tech.recordcaller.IgnoreContactsActivity;
import com.tech.recordcaller.R;
import com.tech.recordcaller.RecordingUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class IgnoreListAdapter extends BaseAdapter {

	private IgnoreContactsActivity activity;
	/**
	 * Each item's label field holds a photo URI here, not a display label.
	 */
	public ArrayList<ContactItem> contacts;
	private RecordingUtils contactHelper;
	private LayoutInflater inflater;
	private LetterColorGenerator colorGenerator;
	private Drawable defaultAvatar;
	private int pictureSize;

	public IgnoreListAdapter(IgnoreContactsActivity a, ArrayList<ContactItem> c) {
		activity = a;
		contacts = c;
		contactHelper = new RecordingUtils(a);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		defaultAvatar = ContextCompat.getDrawable(activity, R.drawable.contact_avatar);
		pictureSize = a.getResources().getDimensionPixelSize(R.dimen.picture_36dp);
		colorGenerator = LetterColorGenerator.DEFAULT;
		
	 }

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
 
    	// Any exception during binding is printed and the row is returned as far as it was filled.
    	try{
    		 CallLogViewHolder holder;
    		 if(convertView == null){
    			 convertView = inflater.inflate(R.layout.remove_ignore_contacts_list_item, null);
    			 holder = new CallLogViewHolder();
    			 
    			 holder.picture = (ImageView) convertView.findViewById(R.id.picture);
    			 holder.name = (TextView) convertView.findViewById(R.id.contact_name);
    			 holder.phone = (TextView) convertView.findViewById(R.id.phone_number);
    			 holder.actionButton = (Button) convertView.findViewById(R.id.remove);
    			 
    			 // The click listener is attached once per row view and reads the contact from the
    			 // button's tag at click time, so a recycled row removes whichever contact it
    			 // shows now.
    			 final CallLogViewHolder remHolder = holder;
    			 
    			 holder.actionButton.setOnClickListener(new View.OnClickListener() {
		        		
		        		@Override
		        		public void onClick(View v) {
		        			try {
								final ContactItem contact = (ContactItem) remHolder.actionButton.getTag();
								removeContact(v, contact);
							} catch (Exception e) {
								e.printStackTrace();
							}
		        		}
		        	});
    			 convertView.setTag(holder);
    			 holder.actionButton.setTag(contacts.get(position));
    		 }else{
    			 holder = (CallLogViewHolder) convertView.getTag();
    			 // The tag must be refreshed on every bind, or a recycled row's button would still
    			 // point at its earlier contact.
    			 holder.actionButton.setTag(contacts.get(position));
    		 }
    		 
    		 holder.position = position;
    		 String fileNumber = contacts.get(position) .getPhoneNumber();
			 holder.phone.setText(fileNumber);
			 
			 String contactName = contacts.get(position).getName();
			 String photoUri = contacts.get(position).getLabel();
			 
			 // A name counts as missing when null or empty; the lookup result, or the number as a
			 // fallback, is written back so the next bind skips the lookup.
			 if (contactName == null || contactName.length() <= 0) {
					Pair<String, String> contactInfo = RecordingUtils.getContactInfo(activity, fileNumber);
					if(contactInfo != null){
						contactName = contactInfo.first;
						photoUri = contactInfo.second;
					}
					if (contactName == null || contactName.length() <= 0) {
						contactName = fileNumber;
					}
					contacts.get(position).setName(contactName); 
					contacts.get(position).setLabel(photoUri); 
			 }
			 holder.name.setText(contactName);
			 
			 // Same avatar rule as the call lists: letter avatar without a URI, else a cached
			 // bitmap keyed by number or a load into the view.
			 if (photoUri == null) {
					Drawable d = RecordingUtils.getLetterAvatar(contactName, fileNumber, colorGenerator, pictureSize, defaultAvatar);
					holder.picture.setImageDrawable(d);
				} else {
					PhotoCache cacheInstance = PhotoCache.getInstance();
					Bitmap b = (Bitmap) cacheInstance.get(fileNumber);
					if (b == null) {
						ContactPhotoLoader.loadInto(activity, photoUri, fileNumber, holder.picture);
					} else {
						holder.picture.setImageBitmap(b);
					}
				}
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
			
		return convertView;
	}
	
	 private void removeContact(View v, final ContactItem contact){

	    	// The button is expected to sit directly inside the row view, which is what fades.
	    	final View row = (View) v.getParent();
			// From Jelly Bean on, the row fades over 500 ms and the removal runs when the fade
			// ends. Older versions remove at once without animation.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				row.animate().setDuration(500).alpha(0).withEndAction(
						new Runnable() {
							@Override
							public void run() {
								activity.contacts.remove(contact);
								activity.adapter.notifyDataSetChanged();
								if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
									// Alpha is reset because the same row view is reused for
									// another contact after the list refreshes.
									row.setAlpha(1);
								}
								contactHelper.removeIgnoreNumber(activity, contact.getPhoneNumber());
								// Closing on an empty list keeps the user from staying on a screen
								// with nothing to remove.
								if(activity.contacts.size() <= 0){
									activity.finish();
								}
							}
						});
			} else {
				activity.contacts.remove(contact);
				activity.adapter.notifyDataSetChanged();
				contactHelper.removeIgnoreNumber(activity, contact.getPhoneNumber());
				if(activity.contacts.size() <= 0){
					activity.finish();
				}
			}

	    }

}
