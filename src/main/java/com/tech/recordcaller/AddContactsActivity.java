/*
 * Shows every phone number from the device contacts as a checkable list and, after a confirm
 * dialog, merges the selected numbers into the JSON object stored under the "ignoreNumbers"
 * preference. onCreate wires the select-all box, then initContactList starts a background thread
 * that reads and sorts the contacts and hands them to the UI thread, which builds the adapter. The
 * contacts list, each item's selected flag and ignoreCheckChange are shared by the select-all
 * listener, updateSelectionCount and the save path. Saving also runs off the UI thread and closes
 * the activity when done.
 */
package com.tech.recordcaller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortenia.adapters.ContactItem;
import com.tortenia.adapters.ContactPickerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

@SuppressLint("RtlHardcoded")
public class AddContactsActivity extends AppCompatActivity{
	
	/**
	 * loadContactsFromProvider replaces this list wholesale, so until the loader thread has run it
	 * is empty and the select-all loops do nothing.
	 */
	public ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
	public ListView listView;
	private CheckBox selectAllCheckBox;
	private Button addButton;
	public ContactPickerAdapter adapter;
	/**
	 * In this activity it only shows and hides the please-wait indicator; it is created first in
	 * onCreate, before applyTheme and super.onCreate.
	 */
	private RecordingUtils progressHelper;
	private AdView adView;
	/**
	 * Set just before updateSelectionCount changes the select-all box itself, so the listener call
	 * that setChecked triggers leaves the contacts' selections alone; the listener clears it again
	 * afterwards.
	 */
	private boolean ignoreCheckChange = false;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A failure anywhere in setup is only logged, so the activity stays open with whatever
		// views were already set up.
		try{
			progressHelper = new RecordingUtils(this);
			RecordingUtils.applyTheme(this);
			super.onCreate(savedInstanceState);
			
			overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
	        
			setContentView(R.layout.add_contacts);
			
			//ACtion bar
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayUseLogoEnabled(true);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			}
			
			selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
			selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A change that came from updateSelectionCount only mirrors the selection, so
					// no contact is touched.
					if (!ignoreCheckChange) {
						if (buttonView.isChecked()) {
							if (contacts != null) {
								for (int i = 0; i < contacts.size(); i++) {
									contacts.get(i).setSelected(true);
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						else{
							for (int i = 0; i < contacts.size(); i++) {
								contacts.get(i).setSelected(false);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					// Runs even for mirrored changes: if updateSelectionCount unchecks the box
					// with 2 of 3 contacts selected, this nested call finds the box unchecked and
					// 2 ≠ 3, so it only rewrites the button count before the flag is cleared.
					updateSelectionCount();
					ignoreCheckChange = false;
				}
			});
			
			initContactList();
			loadAd();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
    }

	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  // Every item is reported as handled; only the home (up) button acts, by closing this screen.
	  switch (item.getItemId()) {
	  default:
	   break;
	  case android.R.id.home:
	   finish();
	   break;
	  }

	  return true;
	 }
	
	/**
	 * Resumes the banner together with the activity.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
	
	private void loadAd() {
		try{
			adView = (AdView) findViewById(R.id.adView);
			// Load ads into Banner Ads
	        AdRequest adRequest = new AdRequest.Builder().addTestDevice("7A28159F03F56C12B59637A5D02ECD12").build();
	        // The banner is made visible only from onAdLoaded, so a request that never loads
	        // leaves it as the layout declared it.
	        AdListener listener = new AdListener(){
	        	
	        	@Override
	        	public void onAdLoaded(){
	        		adView.setVisibility(View.VISIBLE);
	        		super.onAdLoaded();
	        	}
	        };
	        
	        // Set the AdListener to the AdView.
	        adView.setAdListener(listener);
	        
	        // Initiate a generic request to load it with an ad
	        adView.loadAd(adRequest);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void initContactList()
	{
		// The list is looked up inside the add_list_layout view rather than from the activity
		// root.
		listView = (ListView) findViewById(R.id.add_list_layout)
				.findViewById(R.id.list_view);
		addButton = (Button) findViewById(R.id.btn_add);
		progressHelper.showProgress(this, getString(R.string.please_wait_text));
		// Contacts are queried off the UI thread; the result comes back through runOnUiThread at
		// the end of loadContactsFromProvider, which also hides the indicator.
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				try{
					loadContactsFromProvider();
				}
				catch(Exception e){
					progressHelper.hideProgress();
					Log.i("SkyCallRecorder", getString(R.string.error_text) + e.getMessage());					
				}
			}
		}).start();
	}
	
	
	private void loadContactsFromProvider(){
		contacts = new ArrayList<ContactItem>();
		Uri phones =  ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
		// Each Phone row holds one number, so a contact with two numbers becomes two list items; a
		// null cursor leaves the list empty and the screen then closes.
		Cursor cursor = getContentResolver().query(phones, projection, null,null,null);
        if (cursor != null) {
            int indexOfContactName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int indexOfContactNo = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            if (cursor.moveToFirst()) {
	            do {
	            	String name = cursor.getString(indexOfContactName);
	                String phone = cursor.getString(indexOfContactNo);
	                // Numbers are normalized before they are shown or saved, and a contact without
	                // a display name is listed under its number.
	                phone = RecordingUtils.normalizeNumber(phone);
	                if(name==null || name.length()<=0)
	                	name = phone;
	                contacts.add(new ContactItem(name, phone));
	            } while (cursor.moveToNext());
            }
            cursor.close();
        }
        
        // String.compareTo is case-sensitive, so "Zed" sorts before "adam" because uppercase
        // letters have lower code points.
        Collections.sort(contacts, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem c1, ContactItem c2) {
                return c1.getName().compareTo(c2.getName());
            }
        });
        
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 try{
					 adapter = new ContactPickerAdapter(AddContactsActivity.this, contacts);
				        listView.setAdapter(adapter);    
				        
				        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				            @Override
				            public void onItemClick(AdapterView<?> parent, View view,
				                    int position, long rowId) {
				                CheckBox checkBox = (CheckBox) view
				                        .findViewById(R.id.check_box);
				                // A tap anywhere in the row acts as a tap on that row's check_box
				                // view.
				                checkBox.toggle();
				            }
				        });
				        addButton.setText(getString(R.string.add_selected_contacts_text)+ ": 0");
				        // With no numbers there is nothing to pick: a toast is posted and the
				        // activity closes at once.
				        if(listView.getCount()<=0)
				        {
				        	Handler handler = new Handler(Looper.getMainLooper());
				        	handler.post(new Runnable() {
		        				
		        				@Override
		        				public void run() {
		        					Toast.makeText(AddContactsActivity.this, getString(R.string.nothing_to_add_text), Toast.LENGTH_LONG).show();
		        				}
		        			});
				        	
				        	progressHelper.hideProgress();
				        	finish();
				        }
				        else{
				        	progressHelper.hideProgress();
				        }
				 }
				 catch(Exception e){}
			}
		});
	}
	
	/**
	 * Counts the selected contacts and keeps the select-all box checked only when all of them are
	 * selected. With 3 contacts: box unchecked and 3 selected checks it; box checked with 0 or 2
	 * selected unchecks it. Each of these changes sets ignoreCheckChange first so the listener
	 * does not push the new state back onto the contacts. An empty list leaves the box alone and
	 * the button shows 0.
	 */
	public void updateSelectionCount(){
		if (addButton != null) {
			int maxRecCount = contacts.size();
			int counter = 0;
			for (int i = 0; i < contacts.size(); i++) {
				if (contacts.get(i).isSelected())
					++counter;
			}
			
			if(maxRecCount > 0){
				if (selectAllCheckBox.isChecked()) {
					if(counter == 0){
						ignoreCheckChange = true;
						selectAllCheckBox.setChecked(false);
					}
					else if(counter != maxRecCount && !ignoreCheckChange){
						ignoreCheckChange = true;
						selectAllCheckBox.setChecked(false);
					}
					else if ( counter == maxRecCount) {
						ignoreCheckChange = false;
						selectAllCheckBox.setChecked(true);
					}
					
				}
				else{
					if(counter == maxRecCount){
						ignoreCheckChange = true;
						selectAllCheckBox.setChecked(true);
					}
				}
			}
			
			addButton.setText(getString(R.string.add_selected_contacts_text)+ " : "+counter);
		}
	}
	
	/**
	 * With no contacts loaded it only shows a toast, with none selected it asks for a selection,
	 * and otherwise it asks for confirmation before saving.
	 */
	public void onAddContacts(View view)
	{
		if(contacts.size()>0){
			if(!hasSelectedContacts())
				Toast.makeText(AddContactsActivity.this, getString(R.string.select_contact_to_add_text), Toast.LENGTH_LONG).show();
			else{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    switch (which){
							    // Confirming saves on a background thread, then hides the
							    // indicator and closes the activity on the UI thread; a failure at
							    // any step also closes it.
							    case DialogInterface.BUTTON_POSITIVE:
							    	try{
										progressHelper.showProgress(AddContactsActivity.this, 
												getString(R.string.please_wait_text));
										new Thread(new Runnable() {
											
											@Override
										    public void run() {
												try{
													saveIgnoredNumbers();
													runOnUiThread(new Runnable() {
															
													    @Override
												        public void run() {
															try{
																progressHelper.hideProgress();
																finish();	
															}
															catch(Exception ex){
																progressHelper.hideProgress();
																finish();	
															}
													     }
												     });
													
												}
												catch(Exception ex){
													progressHelper.hideProgress();
													finish();	
												}
												}
										 }).start();
									}
									catch (Exception ex) {
										progressHelper.hideProgress();
										finish();
									}
							        break;

							    // Cancel does nothing beyond the dialog closing.
							    case DialogInterface.BUTTON_NEGATIVE:
							        //No button clicked
							        break;
							    }
							}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.ignore_context_dialog_text))
				       .setMessage(getString(R.string.alert_text))
				       .setIcon(android.R.drawable.ic_delete)
				       .setPositiveButton(getString(R.string.ignore_text), dialogClickListener)
				       .setNegativeButton(getString(R.string.cancel), dialogClickListener);
				       
				Dialog dlg = builder.create();
				// The window may be null, so the custom animation style is applied only when one
				// exists.
				if(dlg.getWindow()!=null)
					dlg.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
				dlg.show();
			}
		}
		else{
			Toast.makeText(AddContactsActivity.this, getString(R.string.nothing_to_delete_text), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Adds each selected, non-empty number as both key and value of the stored JSON object, so
	 * entries already stored stay and a number shared by two selected contacts ends up as one key.
	 * Nothing is written unless the whole merge succeeds; a parse or put failure shows an error
	 * dialog instead.
	 */
	private void saveIgnoredNumbers(){
		try{
			String numbers = RecordingUtils.prefs.getString("ignoreNumbers", "{}");
			JSONObject nums = new JSONObject(numbers);
			for(int i=0; i<contacts.size(); i++){
		    	ContactItem b = contacts.get(i);
		    	if(b.isSelected()){
		    		String num= b.getPhoneNumber();
		    		if(num!=null && num.length()>0)
		    		{
		    			num = RecordingUtils.normalizeNumber(num);
		    			nums.put(num, num);
		    			DebugLog.log("Added contact # " + num);
		    		}
		    	}
		    }
			
			numbers = nums.toString();
			// commit writes synchronously and returns when done; this method runs on the save
			// thread, not the UI thread.
			RecordingUtils.prefsEditor.putString("ignoreNumbers", numbers).commit();
		}
		catch (Exception ex) {
			RecordingUtils.showErrorDialog(this, getString(R.string.error), ex.getMessage());
		}
	}
	
	/**
	 * Stops at the first selected contact found; an empty list gives false.
	 */
	private boolean hasSelectedContacts(){
		boolean hasItemChecked = false;
		for(int i=contacts.size()-1; i>=0; --i){
			if(contacts.get(i).isSelected()){
				hasItemChecked = true;
				break;
			}
		}
		
		return hasItemChecked;
	}

	/**
	 * Pauses the banner before the activity itself pauses.
	 */
	@Override
	public void onPause(){
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	
	/**
	 * Requests a 32-bit RGBA format for the window once it is attached.
	 */
	@Override 
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }
	
	/**
	 * Releases the banner before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		 if (adView != null) {
	          adView.destroy();
	      }
	      super.onDestroy();
	}
}
