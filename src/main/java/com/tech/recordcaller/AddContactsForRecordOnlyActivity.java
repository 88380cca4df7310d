/*
 * Offers the device's contact phone numbers as a checkable list and, once the user confirms,
 * merges the chosen numbers into the JSON object kept under the "recordNumbers" preference, then
 * publishes the value 1 through StatusNotifier. Loading runs on a background thread that reads and
 * sorts the contacts and passes them to the UI thread, where a RecordOnlyContactAdapter is built.
 * The select-all listener and updateSelectionCount share the contacts list and the
 * ignoreCheckChange flag, so the box and the item selections stay consistent without feeding back
 * into each other. Saving also runs off the UI thread and closes the activity.
 */
package com.tech.recordcaller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import com.tortenia.adapters.RecordOnlyContactAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

@SuppressLint({ "InflateParams", "RtlHardcoded" })
public class AddContactsForRecordOnlyActivity extends AppCompatActivity{
	
	// Swapped for a new list by loadContacts; until that background load finishes it is empty and
	// select-all changes nothing.
	public ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
	public ListView listView;
	private CheckBox selectAllCheckBox;
	private Button addButton;
	public RecordOnlyContactAdapter adapter;
	// Here it only drives the please-wait indicator; creating it comes before applyTheme and
	// super.onCreate.
	private RecordingUtils progressHelper;
	private AdView adView;
	// True only while updateSelectionCount is changing the select-all box itself; the listener
	// resets it after each call.
	private boolean ignoreCheckChange = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup failures are only logged, leaving the activity open with whatever views were
		// already set up.
		try{
			progressHelper = new RecordingUtils(this);
			RecordingUtils.applyTheme(this);
			super.onCreate(savedInstanceState);
			
			overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
	        
			setContentView(R.layout.add_contacts);
			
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
					// Skipped when updateSelectionCount changed the box, since the box then only
					// mirrors the item selections.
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
					// Also runs for mirrored changes: after updateSelectionCount checks the box
					// because all 4 of 4 contacts are selected, this nested call sees 4 == 4 with
					// the box checked and only rewrites the count.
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
	  // Every menu item is reported as handled; the home (up) button closes the screen.
	  switch (item.getItemId()) {
	  default:
	   break;
	  case android.R.id.home:
	   finish();
	   break;
	  }

	  return true;
	 }
	
	// Resumes the banner along with the activity.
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
	        // Visibility is switched on only when an ad has loaded, so a failed request keeps the
	        // layout's initial visibility.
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
		// The list view sits inside add_list_layout and is found through that view.
		listView = (ListView) findViewById(R.id.add_list_layout)
				.findViewById(R.id.list_view);
		addButton = (Button) findViewById(R.id.btn_add);
		progressHelper.showProgress(this, getString(R.string.please_wait_text));
		// The contacts query runs on this thread; loadContacts posts the UI work back and hides
		// the indicator there.
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				try{
					loadContacts(AddContactsForRecordOnlyActivity.this);
				}
				catch(Exception e){
					progressHelper.hideProgress();
					Log.i("SkyCallRecorder", getString(R.string.error_text) + e.getMessage());					
				}
			}
		}).start();
	}
	
    private void loadContacts(Context context) {

        contacts = new ArrayList<ContactItem>();

        Uri phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER };

        // One row per phone number, so a contact with several numbers appears once per number; a
        // null cursor means an empty list and the screen closes.
        Cursor cursor = getContentResolver().query(phones, projection, null,
                null, null);
        if (cursor != null) {
            int indexOfContactName = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int indexOfContactNo = cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(indexOfContactName);
                    String phone = cursor.getString(indexOfContactNo);
                    // Normalized numbers are what the list shows and what gets saved; a missing
                    // display name falls back to the number.
                    phone = RecordingUtils.normalizeNumber(phone);
                    if (name == null || name.length() <= 0)
                        name = phone;
                    contacts.add(new ContactItem(name, phone));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        
        // Sorting uses the case-sensitive String.compareTo, so "Bob" comes before "alice" because
        // uppercase code points are lower.
        Collections.sort(contacts, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem c1, ContactItem c2) {
                return c1.getName().compareTo(c2.getName());
            }
        });

        // Creating the adapter and touching the list view have to happen on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    adapter = new RecordOnlyContactAdapter(
                            AddContactsForRecordOnlyActivity.this, contacts);
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
                            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
                            // Tapping the row behaves like tapping its check_box view.
                            checkBox.toggle();
                        }
                    });
                    addButton.setText(getString(R.string.add_selected_contacts_text) + ": 0");
                    // An empty contact list leaves nothing to choose, so a toast is posted and the
                    // activity closes immediately.
                    if (listView.getCount() <= 0) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(AddContactsForRecordOnlyActivity.this, getString(R.string.nothing_to_add_text), Toast.LENGTH_LONG).show();
                            }
                        });

                        progressHelper.hideProgress();
                        finish();
                    } else {
                        progressHelper.hideProgress();
                    }
                }
                catch (Exception e) {}
            }
        });
    }
	
	// Counts the selected contacts and keeps the select-all box checked only when every contact is
	// selected. For 5 contacts: box unchecked with 5 selected checks it, box checked with 0 or 3
	// selected unchecks it. ignoreCheckChange is set before each such change so the listener
	// leaves the contacts as they are. For an empty list the box stays as it is and the button
	// shows 0.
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
	
	// A toast covers an empty list and a missing selection; only when something is selected does a
	// confirmation dialog appear.
	public void onAddContacts(View view)
	{
		if(contacts.size()>0){
			if(!hasSelectedContacts())
				Toast.makeText(AddContactsForRecordOnlyActivity.this, getString(R.string.select_contact_to_add_text), Toast.LENGTH_LONG).show();
			else{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    switch (which){
							    // On confirm the numbers are saved on a background thread, then
							    // the indicator is hidden and the activity closed on the UI
							    // thread; errors also end by closing it.
							    case DialogInterface.BUTTON_POSITIVE:
							    	try{
										progressHelper.showProgress(AddContactsForRecordOnlyActivity.this, 
												getString(R.string.please_wait_text));
										new Thread(new Runnable() {
											
											@Override
										    public void run() {
												try{
													saveRecordNumbers();
													// saveRecordNumbers catches its own errors, so this
													// publish happens even when nothing was saved.
													StatusNotifier.getInstance().publish(Integer.valueOf(1));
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

							    // Cancel only lets the dialog close.
							    case DialogInterface.BUTTON_NEGATIVE:
							        //No button clicked
							        break;
							    }
							}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.record_contact_dialog_text))
				       .setMessage(getString(R.string.alert_text))
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setPositiveButton(getString(R.string.record_selected), dialogClickListener)
				       .setNegativeButton(getString(R.string.cancel), dialogClickListener);
				       
				Dialog dlg = builder.create();
				// A dialog can lack a window, so the animation style is set only when there is
				// one.
				if(dlg.getWindow()!=null)
					dlg.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
				dlg.show();
			}
		}
		else{
			Toast.makeText(AddContactsForRecordOnlyActivity.this, getString(R.string.nothing_to_delete_text), Toast.LENGTH_LONG).show();
		}
	}
	
	// Merges each selected, non-empty normalized number into the stored JSON object as both key
	// and value, so earlier entries are kept and the same number chosen from two contacts becomes
	// a single key. The preference is written only after the whole merge succeeds; any parse or
	// put failure shows an error dialog instead.
	private void saveRecordNumbers(){
		try{
			String numbers = RecordingUtils.prefs.getString("recordNumbers", "{}");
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
			// commit blocks until the write completes, which here happens on the save thread.
			RecordingUtils.prefsEditor.putString("recordNumbers", numbers).commit();
		}
		catch (Exception ex) {
			RecordingUtils.showErrorDialog(this, getString(R.string.error), ex.getMessage());
		}
	}
	
	// Returns true on the first selected contact it meets, scanning from the end; an empty list
	// gives false.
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
	
	// Closes the screen without saving anything.
	public void onExit(View view){
		finish();
	}

	// Pauses the banner before the activity pauses.
	@Override
	public void onPause(){
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	
	// Asks for a 32-bit RGBA window format once the window is attached.
	@Override 
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }
	
	// Destroys the banner before the activity is destroyed.
	@Override
	protected void onDestroy() {
		 if (adView != null) {
	          adView.destroy();
	      }
	      super.onDestroy();
	}
}
