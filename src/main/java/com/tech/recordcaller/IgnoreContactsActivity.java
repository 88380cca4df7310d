/*
 * Shows and edits the list of numbers kept by RecordingUtils' ignore-number store. Every onResume
 * runs loadContacts, which rebuilds the shared contacts list on a worker thread. The worker
 * resolves each number's name and photo path, sorts the entries by name, and installs a new
 * IgnoreListAdapter on the UI thread. Numbers are added either through the system phone picker
 * (request 1342, handled in onActivityResult) or through AddContactsActivity. Clearing happens
 * only after a confirmation dialog, runs on a worker thread and is followed by a reload.
 */
package com.tech.recordcaller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortenia.adapters.ContactItem;
import com.tortenia.adapters.IgnoreListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IgnoreContactsActivity extends AppCompatActivity 
{	
    public ArrayList<ContactItem> contacts;
	public IgnoreListAdapter adapter;
	public ListView listView;
	private RecordingUtils helper;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{        
		try 
		{
			// helper is created before super.onCreate because onResume uses it right after.
			helper = new RecordingUtils(this);
			
			// The theme has to be applied before super.onCreate and setContentView so that it
			// takes effect.
			RecordingUtils.applyTheme(this);		
			super.onCreate(savedInstanceState);
	        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
	        setContentView(R.layout.ignore_contacts);
	        
	        RelativeLayout ignoreListLayout = (RelativeLayout) findViewById(R.id.ignore_list_layout);
	        
	        ActionBar actionBar = getSupportActionBar();
		        
	        if (actionBar != null) {
	        	actionBar.setDisplayHomeAsUpEnabled(true);
	        	actionBar.setDisplayUseLogoEnabled(true);
	        	actionBar.setHomeButtonEnabled(true);
	        	actionBar.setDisplayShowHomeEnabled(true);
	        }
	        
	        // The list view is looked up inside ignore_list_layout rather than through the
	        // activity.
	        listView = (ListView) ignoreListLayout.findViewById(R.id.listView);
	        loadAd();
		}
		catch (Exception e) {
			// Setup failures are only printed, so the activity can open with a null listView.
			e.printStackTrace();
		}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				break;
		}
		return true;
    }
	
	@Override
    public void onResume() 
    {
        super.onResume();
        // Reloading on every resume picks up numbers added in AddContactsActivity once the user
        // returns.
        loadContacts();
        
        if (adView != null) {
        	adView.resume();
        }
    }
	
	private void loadAd()
	{
		try{
			adView = (AdView) findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice("7A28159F03F56C12B59637A5D02ECD12")
	        .build();
	        
	        AdListener adListener = new AdListener()
	        {
	        	@Override
	        	public void onAdLoaded()
	        	{
	        		adView.setVisibility(View.VISIBLE);
	        		super.onAdLoaded();
	        	}
	        };
	        adView.setAdListener(adListener);
	        adView.loadAd(adRequest);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void loadContacts() 
	{
		// The progress dialog is hidden by populateContacts' final UI runnable, or by hideProgress
		// if the worker throws.
		helper.showProgress(this, this.getString(R.string.please_wait_text));
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() 
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
				
				try 
				{
					populateContacts(IgnoreContactsActivity.this);
				}
				catch (Exception e) 
				{
					hideProgress();
					DebugLog.log(getString(R.string.error_text) + e.getMessage());
				}
			}
		});
		thread.start();
	}
	
	private void populateContacts(Context context) 
	{	
		// The field is replaced with a new list. The old adapter still holds the previous list
		// until the new adapter is set.
		contacts = new ArrayList<ContactItem>();
		
		// The current adapter is detached on the UI thread while the worker rebuilds the data.
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (adapter != null){
					adapter.notifyDataSetChanged();
				}
				if (listView != null){
					listView.setAdapter(null);
				}
			}
		});
		
		for (String number : helper.getIgnoreNumbers()) 
		{
			String contactName = null;
			String contactImagePath = null;
			// The first value of the pair is used as the display name and the second as the image
			// path. A null pair leaves both null.
			Pair<String, String> contactInfo = RecordingUtils.getContactInfo(this, number);
			if(contactInfo != null) 
			{
				contactName = contactInfo.first;
				contactImagePath = contactInfo.second;
			}
			
			// A missing or empty name falls back to the number itself.
			if (contactName == null || contactName.length() <= 0) {
				contactName = number;
			}
			
			contacts.add(new ContactItem(contactName, number, contactImagePath));
		}
		
		// String.compareTo is case-sensitive and compares character codes. So "Zoe" sorts before
		// "adam", and numbers used as names, such as "+1555", sort before letters.
		Collections.sort(contacts, new Comparator<ContactItem>() { 
		    
			public int compare(ContactItem p1, ContactItem p2) 
			{
		        return p1.getName().compareTo(p2.getName());
		    }
		});
		
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// A new adapter is built on each load, bound to the list created above.
					adapter = new IgnoreListAdapter(IgnoreContactsActivity.this, contacts);
					listView.setAdapter(adapter);
					hideProgress();
				}
				catch (Exception e) 
				{
					hideProgress();
				}
			}
		});
	}	
    	
	public void OnAddMoreContacts(View v)
	{
		// Index 0 of this array means pick a single contact and index 1 means add several. The
		// switch below depends on this order.
		String []items = new String[] { " " + this.getString(R.string.pick_single_contact_text) + " ", " " + this.getString(R.string.pick_multiple_contacts_text) + " "};
		AlertDialog.Builder builder = new AlertDialog.Builder(IgnoreContactsActivity.this);
		builder.setTitle(this.getString(R.string.add_contacts_selection_heading));
		// The -1 argument preselects nothing. Choosing an item acts at once and then dismisses the
		// dialog.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() 
		{
		    @Override
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	 switch (item) 
		    	 {
			    	case 0:
			    		// The picker is limited to phone entries, so the returned URI's last
			    		// segment is the id of a phone data row. 1342 must match the case in
			    		// onActivityResult.
			    		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			    		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			    		startActivityForResult(intent, 1342);
						break;
						
			    	case 1:
			    		openAddContacts();
						break;
			    	
			    	default:
						break;
				}
		    	 dialog.dismiss();
		    }
		});

		Dialog dialog = builder.create();
		
		if (dialog.getWindow() != null) {
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		}
		dialog.show();
	}
	
	private void openAddContacts()
    {
		// Numbers added there are shown through the onResume reload when this activity returns.
		startActivity(new Intent(this, AddContactsActivity.class));
    }
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		switch (requestCode) 
		{
			case 1342:
				try 
				{
					// If the picker returns no Intent, this call throws, the catch below logs it,
					// and nothing is added.
					Uri uri = data.getData();
					String lastPathSegment = uri.getLastPathSegment();
					
					// The picked row's id is used in an "_id=" selection on the phone table to
					// read its number.
					Cursor cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						      new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, "_id=" + lastPathSegment, null, null);
					
					if (cursor != null) 
					{
						while (cursor.moveToNext()) 
						{
							String phoneNumber = cursor.getString(0);
							// All whitespace is removed before the number is stored. For example,
							// "+1 555 0100" becomes "+15550100".
							phoneNumber = phoneNumber.replaceAll("\\s+","");
							helper.addIgnoreNumber(IgnoreContactsActivity.this, phoneNumber);
							
							String displayName = null;
							String contactImagePath = null;
							Pair<String, String> contactInfo = RecordingUtils.getContactInfo(this, phoneNumber);
							if (contactInfo != null) 
							{
								displayName = contactInfo.first;
								contactImagePath = contactInfo.second;
							}
							
							if (displayName == null || displayName.length() <= 0) {
								displayName = phoneNumber;
							}
							
							// The new entry is added to the end of the list without sorting. The
							// onResume that follows onActivityResult rebuilds and re-sorts the
							// list.
							contacts.add(new ContactItem(displayName, phoneNumber, contactImagePath));
						}
						cursor.close();
					}
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					DebugLog.log(e.getMessage());
				}
			break;

			default:
			break;
		}
    }
	
	public void OnRecordAllContacts(View v)
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		        switch (which) {
		        case DialogInterface.BUTTON_POSITIVE:
		            // Only the positive button clears the list. The negative button does nothing.
		            clearAllContacts();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.ignore_context_dialog_text))
			.setMessage(getString(R.string.alert_text))
			.setIcon(android.R.drawable.ic_delete)
			.setPositiveButton(getString(R.string.clear_all), dialogClickListener)
			.setNegativeButton(getString(R.string.cancel), dialogClickListener);
		
		Dialog dialog = builder.create();
		
		if (dialog.getWindow() != null) {
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		}
		dialog.show();
	}
	
	private void clearAllContacts()
	{
		// The store is cleared on a worker thread. On success, the progress dialog is hidden on
		// the UI thread, and loadContacts then shows it again while it reloads the now-empty list.
		helper.showProgress(this, this.getString(R.string.please_wait_text));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() 
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
				
				try 
				{
					helper.clearIgnoreNumbers();
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							helper.hideProgress();
							loadContacts();
						}
					});
				}
				catch (Exception e) 
				{
					hideProgress();
					Log.i("SkyCallRecorder",  getString(R.string.error_text) + e.getMessage());
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Posts the dismissal to the UI thread, so the worker threads above can call it.
	 */
	private void hideProgress() 
	{
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {
				helper.hideProgress();
			}
		});
	}
	
	@Override
    public void onPause() 
    {
		// The ad is paused before super.onPause and resumed in onResume.
		if (adView != null) {
        	adView.pause();
        }
        
        super.onPause();
    }

	@Override
    public void onAttachedToWindow() 
    {
        super.onAttachedToWindow();
        Window window = getWindow();
        // The window uses a 32-bit RGBA pixel format.
        window.setFormat(PixelFormat.RGBA_8888);
    }
	
	@Override
	protected void onDestroy() 
    {
    	if (adView != null) {
    		// The ad view is destroyed before super.onDestroy to release its resources.
    		adView.destroy();
    	}
		super.onDestroy();
	}
	
}
