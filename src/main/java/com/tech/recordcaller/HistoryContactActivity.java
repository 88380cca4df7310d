/*
 * Lists the call recordings for one phone number taken from the "phoneNumber" intent extra, with
 * the contact's name or number as the title and the avatar as the icon. Every onResume starts a
 * worker thread that scans RecordingUtils.recordingPath, keeps the matching files newest first,
 * and hands the result to the UI thread, which builds a HistoryAdapter. Tapping a row opens
 * RecordingUtils' history options dialog. saveRecording stores a file name and path in fields
 * before opening the folder chooser, and onActivityResult reads those fields to copy the file, so
 * saveRecording must run before that result arrives.
 */
package com.tech.recordcaller;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortenia.adapters.ContactItem2;
import com.tortenia.adapters.HistoryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class HistoryContactActivity extends AppCompatActivity
{
	private String phoneNumber;
	public ListView listView;
	public ArrayList<ContactItem2> items;
	public HistoryAdapter adapter;
	public ActionBar actionBar; 
	private RecordingUtils helper;
	private HistoryContactActivity activity;
	private String fileName;
	private String filePath;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{        
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// use it.
		RecordingUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        
        try
        {
        	setContentView(R.layout.history_contact);
            
            // saveRecording and onActivityResult write and read fileName and filePath through this
            // reference.
            activity = this;
            helper = new RecordingUtils(this);
            
            actionBar = getSupportActionBar();
            
            if (actionBar != null) {
        		actionBar.setDisplayHomeAsUpEnabled(true);
        		actionBar.setDisplayUseLogoEnabled(true);
        		actionBar.setHomeButtonEnabled(true);
        		actionBar.setDisplayShowHomeEnabled(true);
        	}
            
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            
            String contactName = RecordingUtils.getContactName(activity, phoneNumber);
            
            // An empty or missing contact name falls back to the raw number, and that same value
            // is passed to the avatar loader below.
            if (contactName == null || contactName.equalsIgnoreCase("")) {
            	contactName = phoneNumber;
            	actionBar.setTitle(phoneNumber);
            }
            else {
            	actionBar.setTitle(contactName);
            }
            
            Drawable drawable = RecordingUtils.loadContactAvatarRounded(activity, contactName, phoneNumber);
        	actionBar.setIcon(drawable);
        	
        	loadAd();
        }
        catch (Exception e) {
			Toast.makeText(this, getString(R.string.error) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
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
		// Returns true for every menu item, including ones this switch does not handle.
		return true;
    }
	
	@Override
    public void onResume() 
    {
        super.onResume();
        
        // The list is rebuilt on every resume, so recordings added or removed since the last visit
        // show up.
        loadHistory();
        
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
	        		// The banner is made visible only after an ad has actually loaded.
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
	
	
	private void loadHistory() 
	{
		// The list view is looked up on the UI thread before the worker starts, because the
		// worker's final UI runnable uses this field.
		listView = (ListView) findViewById(R.id.listView);
		// The progress dialog is hidden either by populateList's UI runnable or by the catch block
		// below if populateList throws.
		helper.showProgress(this, this.getString(R.string.please_wait_text));
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() 
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
				
				try 
				{
					populateList();
				}
				catch (Exception e) 
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							helper.hideProgress();
						}
					});
					Log.i("SkyCallRecorder", getString(R.string.error_text) + e.getMessage());
				}
			}
		});
		thread.start();	
	}
	
	
	private void populateList()
	{
		// A fresh list is created on each run, so repeated resumes do not duplicate entries.
		items = new ArrayList<ContactItem2>();        
	    File path = new File(RecordingUtils.recordingPath);
	                
	    // mkdir creates only the last directory level, so this succeeds only if the parent path
	    // already exists.
	    if(!path.exists()) {
	    	path.mkdir();
	    }

	    List<String> folderFileNameList = new ArrayList<String>();
	    List<String> folderFilePathList = new ArrayList<String>();
	                
	    // If the folder cannot be listed, listFiles returns null and the sort throws;
	    // loadHistory's catch then hides the progress dialog.
	    File[] listFiles =  path.listFiles();
	                
	    // Sorts newest first by last-modified time. For example, d1=100 and d2=200 gives 1, so the
	    // newer o2 comes before o1. Comparing the values explicitly avoids the overflow that
	    // subtracting two longs into an int could cause.
	    Arrays.sort( listFiles, new Comparator<File>() 
	    { 
	    	public int compare(File o1, File o2) 
	    	{
	   	        long d1 = o1.lastModified();
	   	        long d2 = o2.lastModified();
	   	            
	   	        if (d1 < d2) {
	   	             return 1;
	   	        }
	   	        else if (d1 > d2) {
	   	             return -1;
	   	        }
	   	        else {
	   	             return 0;
	   	        }
	    	}
	    });
	         
	     for(File file : listFiles)
	     {
	    	 if(file.isFile())
	    	 {
	    		 // The call-type tags are tested against the whole uppercased path, so a tag that
	    		 // appears in a folder name also counts as a match.
	    		 boolean matchesIncomingCallPrefix = (file.toString().toUpperCase().contains("INCOMING"));
	    		 boolean matchesOutgoingCallPrefix = (file.toString().toUpperCase().contains("OUTGOING"));
	    		 boolean matchesUnknownCallPrefix = (file.toString().toUpperCase().contains("UNKNOWN"));
                    
	    		 if(matchesIncomingCallPrefix || matchesOutgoingCallPrefix || matchesUnknownCallPrefix)
	    		 {
	    			 String numberWithoutSpaces = this.phoneNumber.replaceAll("\\s+","");
                         
                     // The file name is matched against the number both as given and with
                     // whitespace removed. For example, "555 1234" matches names that contain "555
                     // 1234" or "5551234". Uppercasing changes no digits.
                     if(file.getName().toUpperCase().contains(this.phoneNumber) || file.getName().toUpperCase().contains(numberWithoutSpaces))
                     {
                    	 // These two lists stay parallel: entry i of the name list belongs to
                    	 // entry i of the path list.
                    	 folderFileNameList.add(file.getName());
			             folderFilePathList.add(file.toString());
                     } 
	    		 }
	    	 }
	     }
                
         if(folderFileNameList.size() > 0)
	     {
	    	 int index = 0;
	         for(String item : folderFileNameList)
	         {
	        	 try 
	        	 {
	        		 item = item.toUpperCase();
	        		 
	        		 Drawable drawable = null;        		 
	        		 String filePath = folderFilePathList.get(index);
	        		 
	        		 // Files tagged only UNKNOWN keep a null icon.
	        		 if(item.contains("INCOMING")) {
	        			 drawable = ContextCompat.getDrawable(this, R.drawable.action_incoming);
	        		 }
	        		 else if(item.contains("OUTGOING")) {
	        			 drawable = ContextCompat.getDrawable(this, R.drawable.action_outgoing);
	        		 }
                             
	        		 File recordingFile = new File(filePath);
	        		 
	        		 // The existence check is repeated so that a file deleted after the listing is
	        		 // skipped.
	        		 if(recordingFile.exists())
	        		 {
	        			 String callTime = helper.getFileDateTime(recordingFile.toString());
	        			 items.add(new ContactItem2(drawable, filePath, callTime));
	        		 }
	        		 
	        		 index++;
	        	 }
	        	 catch (Exception e) {
				}
	         }
	     }
	     else
	     {
	    	 // This code runs on the worker thread, so the toast is posted to the main looper,
	    	 // which the Toast needs. The activity then finishes.
	    	 Handler handler = new Handler(Looper.getMainLooper());
	         handler.post(new Runnable()
	         {
	        	 public void run()
	        	 {
	        		 Toast.makeText(HistoryContactActivity.this, HistoryContactActivity.this.getString(R.string.nothing_to_display_text), Toast.LENGTH_LONG).show();
	        	 }
	         });
	         
	         this.finish();
	     }  
	     
	     // UI work such as attaching the adapter, setting the click listener and updating the
	     // subtitle has to happen on the UI thread.
	     this.runOnUiThread(new Runnable()
	     {
	    	 @Override
	         public void run() 
	    	 {
	    		 try 
	    		 {
	    			 helper.hideProgress();
	    			 
	    			 adapter = new HistoryAdapter(HistoryContactActivity.this, items);
	    			 listView.setAdapter(adapter);
	    			 
	    			 listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    			 {
	    				 @Override
	    				 public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	    				 {
	    					 String filePath = items.get(position).getCallTime();
	    					 helper.showHistoryOptionsDialog(HistoryContactActivity.this, filePath, position);
	    				 }
	    			 });
                	 
	    			 // The subtitle shows how many rows the list ended up with after the existence
	    			 // filter.
	    			 actionBar.setSubtitle(getResources().getString(R.string.total_calls) + ": " + listView.getCount());
	    		 }
	    		 catch (Exception e) {
	    			 helper.hideProgress();
				}
	    	 }
	     });
	 }
	
	/**
	 * Open Folder Chooser
	 */
	public void saveRecording(String sourceFilePath, String fileName)
	{
		// These values are kept in fields because the folder chooser returns asynchronously
		// through onActivityResult.
		activity.fileName = fileName;
		activity.filePath = sourceFilePath;
		
		RecordingUtils.openFolderChooser(this);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Request code 0 is handled as the folder chooser's result. A null Intent copies nothing,
        // and resultCode is not checked.
        switch (requestCode) 
        {
            case 0:
                if (data == null) {
                    break;
                }

                RecordingUtils.copyToFolder(activity, data.getStringExtra("selected_folder"), this.filePath, fileName);
                break;
            default:
               break;
        }
        super.onActivityResult(requestCode, resultCode, data); 
    }
	
	/**
	 * This public method takes a View, which is the signature an XML onClick handler needs.
	 */
	public void OnClose(View v){
		finish();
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
    	// The ad view is destroyed before super.onDestroy to release its resources.
    	if (adView != null) {
    		adView.destroy();
    	}
		super.onDestroy();
	}
}
