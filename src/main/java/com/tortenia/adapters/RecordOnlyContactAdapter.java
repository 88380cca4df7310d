package com.tortenia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tech.recordcaller.AddContactsForRecordOnlyActivity;
import com.tech.recordcaller.R;

import java.util.ArrayList;

/**
 * Rows are recycled, so each row's check box carries the contact it currently shows in its tag,
 * and the single listener per inflated row acts on that contact.
 */
@SuppressLint("InflateParams")
public class RecordOnlyContactAdapter extends BaseAdapter {
	
	private AddContactsForRecordOnlyActivity activity;
	public ArrayList<ContactItem> contacts;
	
	public RecordOnlyContactAdapter(AddContactsForRecordOnlyActivity activity, ArrayList<ContactItem> cList)
	{
		this.activity = activity;
		contacts = cList;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int location) {
		return contacts.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class ViewHolder {
		TextView nameView;
		TextView phoneView;
		CheckBox checkBox;
		int position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		try {
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.add_contacts_list_item, null);
				holder = new ViewHolder();
				holder.position = position;
				holder.nameView = (TextView) view.findViewById(R.id.contact_name);
				holder.phoneView = (TextView) view.findViewById(R.id.phone_number);
				holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
				
				final ViewHolder finalHolder = holder;
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				    @Override
				    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				        ContactItem contact = (ContactItem) finalHolder.checkBox.getTag();
				        // The contact's selected flag mirrors the box, and the activity is then
				        // notified of the change.
				        contact.setSelected(buttonView.isChecked());
				        activity.updateSelectionCount();
				    }
				});  
				
				view.setTag(holder);
				// Set the tag before setChecked below: setChecked can fire the listener, which
				// would otherwise store this row's state on the contact the row displayed before.
				holder.checkBox.setTag(contacts.get(position));
			} else {
				holder = (ViewHolder) view.getTag();
				// A reused row is retagged before its box is set, for the same reason.
				holder.checkBox.setTag(contacts.get(position));
			}
			holder.nameView.setText(contacts.get(position).getName()); 
			holder.phoneView.setText(contacts.get(position).getPhoneNumber());
			
			holder.checkBox.setChecked(contacts.get(position).isSelected());
		} catch (Exception e) {
			// Failures are only printed; the row is returned with whatever was bound before the
			// failure.
			e.printStackTrace();
		}
		return view;
	}
}
