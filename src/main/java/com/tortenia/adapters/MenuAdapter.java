/*
 * Backs a menu list where each row shows a label, an icon and a checkbox. Row 0 is special: its
 * checkbox is always visible and mirrors the item's checked state. Its icon follows the
 * "recorderStatus" preference, showing a mic when it is true (the default) and a mute icon when
 * false. Every other row shows the item's own icon with the checkbox hidden.
 */
package com.tortenia.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.recordcaller.R;
import com.tech.recordcaller.RecordingUtils;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<MenuItem> items;
	
	public MenuAdapter(Context context, ArrayList<MenuItem> items) {
		this.context = context;
		this.items = items;
		// The created instance is not kept.
		new RecordingUtils(context);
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
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder;
		if(convertView == null){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the row layout's root layout params are ignored.
		convertView = inflater.inflate(R.layout.menu_list_item, null);
		
		holder = new MenuViewHolder();
		holder.label = (TextView) convertView.findViewById(R.id.itemText);
		holder.icon = (ImageView) convertView.findViewById(R.id.btn);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
		convertView.setTag(holder);
		}else{
			holder = (MenuViewHolder) convertView.getTag();
		}
		holder.position = position;
		holder.label.setText(items.get(position).getLabel());
		// Only the first row is treated as the recorder toggle, so its item must be at index 0.
		if(position == 0){
			if(items.get(position).isChecked()){
	    		holder.checkBox.setVisibility(View.VISIBLE);
	    		holder.checkBox.setChecked(true);
	    	}else{
	    		holder.checkBox.setVisibility(View.VISIBLE);
	    		holder.checkBox.setChecked(false);
	    	}
			
			Drawable icon;
			// The preference is read on each bind, so the icon follows the current state whenever
			// the list redraws.
			if (!RecordingUtils.prefs.getBoolean("recorderStatus", true)) {
				icon = ContextCompat.getDrawable(context, R.drawable.ic_action_mute);
			} else {
				icon = ContextCompat.getDrawable(context, R.drawable.ic_action_mic);
			}
			
			holder.icon.setImageDrawable(icon);
		}else{
			holder.icon.setImageDrawable(items.get(position).getIcon());
			// Hidden and unchecked here because a recycled row 0 view could otherwise keep a
			// visible, checked box.
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		}
		
	
		return convertView;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip the lookups.
	 */
	private static class MenuViewHolder { 
		TextView label;
		ImageView icon;
		CheckBox checkBox;
		int position;
	}

}
