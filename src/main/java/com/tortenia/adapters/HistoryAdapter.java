package com.tortenia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.recordcaller.R;

import java.util.ArrayList;

/**
 * Shows a plain list of call entries, each row an icon and a date text taken as already stored on
 * the ContactItem2, with no lookups. The items list is public and kept by reference, so the owner
 * can change it and then call notifyDataSetChanged.
 */
public class HistoryAdapter extends BaseAdapter {

	private Context context;
	public ArrayList<ContactItem2> items;

	public HistoryAdapter(Context context, ArrayList<ContactItem2> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder;
        if(convertView == null){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the row layout's root layout params are therefore not used.
		convertView = inflater.inflate(R.layout.history_list_item, null);
		
		holder = new HistoryViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		holder.date = (TextView) convertView.findViewById(R.id.call_dated);
		
		convertView.setTag(holder);
		}else{
			holder = (HistoryViewHolder) convertView.getTag();
		}
		
		holder.position = position;
		// Either value may be null on an item built without it, which leaves the icon or text
		// empty.
		holder.icon.setImageDrawable(items.get(position).getActionIcon());
		holder.date.setText(items.get(position).getDateText());
		
		return convertView;
	}

	/**
	 * Caches the row's child views on the row so recycled rows skip findViewById.
	 */
	static class HistoryViewHolder {
		ImageView icon;
		TextView date;
		int position;
	}

}
