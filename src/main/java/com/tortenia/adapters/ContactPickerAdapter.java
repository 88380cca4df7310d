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

import com.tech.recordcaller.AddContactsActivity;
import com.tech.recordcaller.R;

import java.util.ArrayList;

/**
 * Rows are recycled, so each row's check box carries the contact it currently shows in its tag,
 * and the one listener per inflated row always acts on that contact.
 */
@SuppressLint("InflateParams")
public class ContactPickerAdapter extends BaseAdapter {
	
	private AddContactsActivity activity;
	public ArrayList<ContactItem> contacts;
	
	public ContactPickerAdapter(AddContactsActivity activity, ArrayList<ContactItem> cList) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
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
				        // The new state is stored on the contact the tag points to, then the
				        // activity is told so it can recount.
				        contact.setSelected(buttonView.isChecked());
				        
				        activity.updateSelectionCount();
				    }
				});  
				
				view.setTag(holder);
				// The tag must be set before setChecked below: setChecked can fire the listener,
				// which would otherwise write this row's state into the contact the row showed
				// before.
				holder.checkBox.setTag(contacts.get(position));
			} else {
				holder = (ViewHolder) view.getTag();
				// Retag the reused row first for the same reason; setChecked at the end may fire
				// the listener.
				holder.checkBox.setTag(contacts.get(position));
			}
			holder.nameView.setText(contacts.get(position).getName());
			holder.phoneView.setText(contacts.get(position).getPhoneNumber());
			
			holder.checkBox.setChecked(contacts.get(position).isSelected());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

}
