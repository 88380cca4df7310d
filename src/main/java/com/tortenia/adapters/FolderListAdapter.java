/*
 * Lets the user browse folders under the external storage directory, listing only subdirectories,
 * sorted by name. A tap goes through selectItem, which either climbs to the parent or appends the
 * tapped name to currentPath. Both then reload the entries and notify the list. setCurrentPath
 * reloads without notifying, so a caller that changes the path of a visible list triggers the
 * refresh itself.
 */
package com.tortenia.adapters;

import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.recordcaller.FolderChooser;
import com.tech.recordcaller.R;
import com.tech.recordcaller.RecordingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FolderListAdapter extends BaseAdapter {
 private ArrayList<String> entries = new ArrayList<String>();
 private LayoutInflater inflater;
 /**
  * The top of the browsable tree; at this path no ".." row is added, so the user cannot climb
  * above it.
  */
 private String rootPath;
 /**
  * Public and read by the chooser as the chosen folder; enterDirectory changes it by string
  * appending.
  */
 public String currentPath;

 public FolderListAdapter(FolderChooser folderChooser) {
  inflater = folderChooser.inflater;
  String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
  if (sdcardPath.length() > 0) { rootPath = sdcardPath; }
  currentPath = rootPath;
  reloadEntries();
 }
 
 private void reloadEntries() {
  File currentDir = new File (currentPath);
  File[] files = currentDir.listFiles();
  // listFiles returns null for a path that is not a readable directory, which then lists only "..".
  entries.clear();
  if (files != null) {
   for(File f : files) {
    if (f.isDirectory()) entries.add(f.getName());
   }
   Collections.sort(entries);
  }
  // selectItem treats index 0 as ".." whenever the current path is not the root, so ".." is put
  // first, before names that sort lower.
  if (!(currentPath.equals(rootPath))) { entries.add(0, ".."); }
 }
 
 /**
  * Example: at root/Music with entries "..", "A", "B", i = 0 climbs to root and i = 2 enters
  * root/Music/B. At the root itself index 0 is a real folder and is entered.
  */
 public void selectItem(int i) {
  if (i == 0 && !(currentPath.equals(rootPath))) {
   goToParent();
  } else {
   enterDirectory(entries.get(i));
  }
 }
 
 public void setCurrentPath(String path) {
  currentPath = path;
  reloadEntries();
 }
 
 private void goToParent() {
  File currentDir = new File(currentPath);

  // Get parent directory
  File parentDir = currentDir.getParentFile();
  currentPath = parentDir.getAbsolutePath(); 
  reloadEntries();
  this.notifyDataSetChanged();
 }

 private void enterDirectory(String localPath) {
  // Builds the child path as current + "/" + name, so currentPath is expected to have no trailing
  // slash.
  currentPath += "/";
  currentPath += localPath;
  reloadEntries();
  this.notifyDataSetChanged();
 }

 @Override
 public void notifyDataSetChanged() {
  super.notifyDataSetChanged();
 }

@Override
public int getCount() {
	return entries.size();
}

@Override
public Object getItem(int position) {
	return entries.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	CallLogViewHolder holder;
	 if(convertView == null){
	  // Inflates against the parent without attaching, so the list's layout params apply to the
	  // row.
	  convertView = inflater.inflate(R.layout.list_item_folder_chooser, parent, false);
	  holder = new CallLogViewHolder();
	  
	  holder.extraText = (TextView) convertView.findViewById(R.id.folder_name);
	  holder.badge = (ImageView) convertView.findViewById(R.id.folder);
	  
	  convertView.setTag(holder);
	 }else{
		 holder = (CallLogViewHolder) convertView.getTag();
	 }
	 holder.position = position;
	 if(holder.extraText != null){
		 // Guards against a position outside the current entries, for example after a reload
		 // shrank the list.
		 if(position >= 0 && entries.size() > position){
			 holder.extraText.setText(entries.get(position));
			 // The theme code is read from preferences on each bind, defaulting to "3"; codes 1
			 // and 5 get black text and all others white. A stored value that is not an integer
			 // makes parseInt throw.
			 int themeCode = Integer.parseInt(RecordingUtils.prefs.getString("savedTheme", "3"));
			 if(themeCode != 1 && themeCode != 5){
				 holder.extraText.setTextColor(Color.WHITE);
			 }else{
				 holder.extraText.setTextColor(Color.BLACK);
			 }
		 }
	 }
	 
	 return convertView;
}
}
