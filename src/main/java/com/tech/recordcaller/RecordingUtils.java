/*
 * Keeps a call-recording app's settings, contact lookups, avatars, recording-file handling and
 * dialogs in one class. The constructor loads the shared preferences into the static prefs and
 * prefsEditor fields and resolves the recording folder. Most static helpers read those fields, so
 * an instance must be built before any of them runs. Recording file names carry a prefix, the
 * phone number, a date and a time, separated by underscores. The number, date and call direction
 * are parsed back out of that name to drive the option dialogs, the avatar lookup and the call,
 * SMS and history actions. The record and ignore lists are stored as JSON objects under preference
 * keys.
 */
package com.tech.recordcaller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avatar.LetterColorGenerator;
import com.avatar.LetterDrawableBuilder;
import com.tortenia.adapters.IconLeftArrayAdapter;
import com.tortenia.adapters.IconLeftListAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@SuppressLint({"InflateParams","RtlHardcoded"})
public class RecordingUtils{
// Set by showProgress so that hideProgress can dismiss the same dialog. It stays null until
// showProgress has run on this instance.
private ProgressDialog progressDialog;
// Static, so every instance and every static helper shares it. Each constructor call replaces it.
// It is null until the first instance is built, and every static reader depends on that having
// happened.
public static android.content.SharedPreferences prefs;
// One editor is reused for all writes. Each write here ends in commit(), so the value is stored
// synchronously before the call returns.
public static android.content.SharedPreferences.Editor prefsEditor;
// Set to true when the user picks the neutral button in either variant of the exit dialog.
public static boolean appRatingDone=false;
// The folder currently used for recordings. It starts at the external-storage default, and the
// constructor replaces it with the saved preference. The .nomedia helpers, playRecording and
// openFolderChooser all read it.
public static String recordingPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/SkyCallRecorder";
// The fixed default location for recordings. It does not follow the user's choice, unlike
// recordingPath.
public static String defaultRecordingPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/SkyCallRecorder";
// Loads the preference file and settles recordingPath. A stored non-empty path wins. A missing key
// keeps the current static value. A stored empty string resets the path to the default and saves
// that default back.
public RecordingUtils(Context c) 
{
prefs = c.getSharedPreferences("com.tech.recordcaller_preferences",Context.MODE_PRIVATE);
prefsEditor=prefs.edit();
// The current static value is the fallback for a missing key. In that case nothing is written
// back, so the key stays absent until something saves it.
String getRecording=prefs.getString("recordingPath", recordingPath);
// An empty stored path would make every File built from recordingPath relative. The default is
// restored and committed so later reads see a real folder.
if(getRecording.equalsIgnoreCase(""))
{
	recordingPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/SkyCallRecorder";
	prefsEditor.putString("recordingPath", recordingPath).commit();
}else
{
	recordingPath=getRecording;
}
// Recomputed on each construction because the external storage directory is read at run time.
defaultRecordingPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/SkyCallRecorder";
}


// On Jelly Bean and above, the listed manufacturers get MIC. Every other device, and every device
// below Jelly Bean, gets DEFAULT. An exception leaves MIC.
public static int getDefaultAudioSource() {
	int i=MediaRecorder.AudioSource.MIC;
    try {
    	String deviceManufacturer = android.os.Build.MANUFACTURER;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && (deviceManufacturer.equalsIgnoreCase("samsung") || deviceManufacturer.equalsIgnoreCase("HUAWEI") || deviceManufacturer.equalsIgnoreCase("Xiaomi") || deviceManufacturer.equalsIgnoreCase("Sony") )) {
			i=MediaRecorder.AudioSource.MIC;
		}else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN &&  deviceManufacturer.equalsIgnoreCase("LENOVO") ) {
			i=MediaRecorder.AudioSource.MIC;
		}else{
			i=MediaRecorder.AudioSource.DEFAULT;
		} 
	} catch (Exception e) {
	}
	return i;
}

// The source is kept as a string, as list-style preferences store it, and parsed to an int. A
// missing key falls back to getDefaultAudioSource as text. A stored non-numeric value throws
// NumberFormatException, and a null prefs throws NullPointerException.
public static int getIncomingAudioSource() {
	return Integer.parseInt(prefs.getString("incomingAudioSource", ""+RecordingUtils.getDefaultAudioSource()));
}
// Writes the int as text so the getter's parseInt can read it back. For example, 1 is stored as
// "1".
public static void setIncomingAudioSource(int i) {
	prefsEditor.putString("incomingAudioSource", ""+i).commit();
}

// Uses its own key, so incoming and outgoing calls can use different audio sources. The fallback
// rule is the same as for incoming calls.
public static int getOutgoingAudioSource() {
	return Integer.parseInt(prefs.getString("outgoingAudioSource", ""+RecordingUtils.getDefaultAudioSource()));
}
// Saves the outgoing source as text and commits it at once, as setIncomingAudioSource does.
public static void setOutgoingAudioSource(int i) {
	prefsEditor.putString("outgoingAudioSource", ""+i).commit();
}

// Looks the number up through the PhoneLookup filter URI, with the number URI-encoded so
// characters such as '+' survive. It returns the display name of the first matching row. It
// returns null when there is no match, when the cursor is null, or when any exception is printed
// and swallowed.
public static String getContactName(final Context context, final String phoneNumber)
{
	String contactName = null;
	try
	{
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		if (cursor == null) 
		{
			return contactName;
		}
		// Only the first match is used. When several contacts share the number, whichever row the
		// provider returns first wins.
		if(cursor.moveToFirst()) 
		{
			contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		if(!cursor.isClosed()) 
		{
			cursor.close();
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}

	return contactName;
}

// Returns a pair of the display name and a contact URI string for the first match, or null when
// nothing matches. The second value is the contact's entry URI, not the photo itself, and it is
// set only when a non-empty PHOTO_ID exists. Exceptions are not caught here, unlike in
// getContactName.
public static Pair<String, String> getContactInfo(Context c, String number) 
{
Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
   Cursor contacts = c.getContentResolver().query(
          uri,
          new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_ID},
          null,
          null,  
          null);          
   if (contacts != null && contacts.moveToFirst()) 
   {
       String contactId = contacts.getString(contacts.getColumnIndex(ContactsContract.PhoneLookup._ID));
       String name = contacts.getString(contacts.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
       String photoid = contacts.getString(contacts.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID));
       String photoUri = null;
       if(contactId != null && photoid != null && photoid.length() > 0) {
    	   // The contact id is parsed as a long and appended to Contacts.CONTENT_URI. For example,
    	   // id "42" yields the Contacts URI ending in "/42".
    	   photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId)).toString();
       }
       Pair<String, String> contact = new Pair<String, String>(name, photoUri);
       contacts.close();
       return contact;
   }
   // Closes the cursor on the no-match path. The match path closed it before returning the pair.
   if (contacts != null) {
       contacts.close();
   }
   return null;
}



////////////////////////////////////////////////////////
	static Drawable loadContactAvatar(Context context, String name, String number) {
		// Setup avatars
		final LetterColorGenerator letterColorGenerator = LetterColorGenerator.DEFAULT;
		
		// Picks the avatar in this order: the contact's decoded photo, then a square letter tile
		// when the name starts with a non-digit, then the contact_avatar placeholder. The tile
		// size comes from the civ_picture_size dimension. The name must be non-empty, because
		// charAt(0) is read before any lookup.
		Drawable d=ContextCompat.getDrawable(context, R.drawable.contact_avatar);
		// Load the contact picture, if available
		int pictureSize = context.getResources().getDimensionPixelSize(R.dimen.civ_picture_size);
		// The color is chosen from the first character, so names with the same first letter get
		// the same tile color.
		String firstCharacter=String.valueOf(name.charAt(0));
		boolean isDigit=Character.isDigit(name.charAt(0));
		int color=letterColorGenerator.getColor(firstCharacter);
		
		Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		final String[] colsToMap = new String[] {PhoneLookup._ID};

		// Only _ID is requested, because the photo is opened by contact id rather than read from
		// this cursor.
		Cursor cursor = context.getContentResolver().query(personUri, colsToMap, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				final String regContactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
				final Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(regContactId));
				final ContentResolver cr = context.getContentResolver();
				// Returns null when the contact has no photo, and that case leads to the
				// letter-tile fallback below.
				InputStream photoDataStream = Contacts.openContactPhotoInputStream(cr, uri);
				// Closed before branching, so every return inside this block leaves no open
				// cursor.
				cursor.close();
				if (photoDataStream == null) {
					// A name starting with a digit usually means the name is just the number. No
					// letter tile is made, and the placeholder is returned instead.
					if(isDigit){
						return d;
					}else{
						LetterDrawableBuilder builder = LetterDrawableBuilder.builder()
								.withDefaults()
					  			.width(pictureSize)
					  			.height(pictureSize)
					  			.withShape().build(firstCharacter, color);
					  	// The built object is returned directly as the Drawable, so
					  	// LetterDrawableBuilder's build result is itself a Drawable subtype. The
					  	// placeholder is used only if build returns null.
					  	return (builder != null) ? builder : d;
					}
				}else{
					BufferedInputStream buffer = new BufferedInputStream(photoDataStream);
					Bitmap bitmap = BitmapFactory.decodeStream(buffer);
					// The decode has already read the stream, so a failure while closing is
					// ignored and does not affect the bitmap.
					try { buffer.close(); } catch (IOException e) { }
					return new BitmapDrawable(context.getResources(), bitmap);
				}
			} else {
				// No contact matches the number. The cursor is closed, and the same digit rule
				// picks between the placeholder and a letter tile.
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				if(isDigit){
					return d;
				}else{
					LetterDrawableBuilder builder = LetterDrawableBuilder.builder()
							.withDefaults()
				  			.width(pictureSize)
				  			.height(pictureSize)
				  			.withShape().build(firstCharacter, color);
				  	return (builder != null) ? builder : d;
				}
			}
		}
		// Reached only when the query returned a null cursor.
		return d;
	}
	
	
	// When name is null or empty, the first letter comes from number. If both are empty or
	// start with a digit, defaultAvatar is returned. The tile is always the round variant.
	public static Drawable getLetterAvatar(String name, String number,
            LetterColorGenerator letterColorGenerator, int pictureSize,
            Drawable defaultAvatar) {
        if (name == null || name.length() <= 0)
            name = number;

        // Checked again because number may also be null or empty. In that case defaultAvatar is
        // returned without calling the generator.
        if (name != null && name.length() > 0
                && !Character.isDigit(name.charAt(0))) {
            // Takes the first character as a one-character string. For example, "anna" gives "a",
            // and the color for "a" is looked up.
            String firstCharacter = name.substring(0, 1);
            int color = letterColorGenerator.getColor(firstCharacter);
            LetterDrawableBuilder builder = LetterDrawableBuilder.builder()
                    .withDefaults().width(pictureSize).height(pictureSize)
                    .withShape().buildRound(firstCharacter, color);
            // A null result from buildRound falls back to the caller's defaultAvatar.
            return (builder != null) ? builder : defaultAvatar;
        }

        return defaultAvatar;
    }
	
	

	static Drawable loadContactAvatarSized(Context context, String name, String number, int pictureSize) {
		// Setup avatars
		final LetterColorGenerator letterColorGenerator = LetterColorGenerator.DEFAULT;
		
		// Same lookup and fallback order as loadContactAvatar, but the caller's pictureSize sets
		// the letter tile size. A decoded photo keeps its own pixel size.
		Drawable d=ContextCompat.getDrawable(context, R.drawable.contact_avatar);
		// Load the contact picture, if available
		String firstCharacter=String.valueOf(name.charAt(0));
		boolean isDigit=Character.isDigit(name.charAt(0));
		int color=letterColorGenerator.getColor(firstCharacter);
		
		Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		final String[] colsToMap = new String[] {PhoneLookup._ID};

		// Queries by number only. The name is used only for the letter tile and the digit check.
		Cursor cursor = context.getContentResolver().query(personUri, colsToMap, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				final String regContactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
				final Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(regContactId));
				final ContentResolver cr = context.getContentResolver();
				InputStream photoDataStream = Contacts.openContactPhotoInputStream(cr, uri);
				cursor.close();
				if (photoDataStream == null) {
					if(isDigit){
						return d;
					}else{
						LetterDrawableBuilder builder = LetterDrawableBuilder.builder()
								.withDefaults()
					  			.width(pictureSize)
					  			.height(pictureSize)
					  			.withShape().build(firstCharacter, color);
					  	return (builder != null) ? builder : d;
					}
				}else{
					BufferedInputStream buffer = new BufferedInputStream(photoDataStream);
					Bitmap bitmap = BitmapFactory.decodeStream(buffer);
					try { buffer.close(); } catch (IOException e) { }
					return new BitmapDrawable(context.getResources(), bitmap);
				}
			} else {
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				if(isDigit){
					return d;
				}else{
					LetterDrawableBuilder builder = LetterDrawableBuilder.builder()
							.withDefaults()
				  			.width(pictureSize)
				  			.height(pictureSize)
				  			.withShape().build(firstCharacter, color);
				  	return (builder != null) ? builder : d;
				}
			}
		}
		return d;
	}
	
	

	// Same flow as loadContactAvatar, with round output. Letter tiles use buildRound, and a found
	// photo is passed through makeCircular before wrapping.
	static Drawable loadContactAvatarRounded(Context context, String name, String number) {
		// Setup avatars
		final LetterColorGenerator letterColorGenerator = LetterColorGenerator.DEFAULT;
		
		Drawable d=ContextCompat.getDrawable(context, R.drawable.contact_avatar);
		// Load the contact picture, if available
		int pictureSize = context.getResources().getDimensionPixelSize(R.dimen.civ_picture_size);
		String firstCharacter=String.valueOf(name.charAt(0));
		boolean isDigit=Character.isDigit(name.charAt(0));
		int color=letterColorGenerator.getColor(firstCharacter);
		
		Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		final String[] colsToMap = new String[] {PhoneLookup._ID};

		Cursor cursor = context.getContentResolver().query(personUri, colsToMap, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				final String regContactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
				final Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(regContactId));
				final ContentResolver cr = context.getContentResolver();
				InputStream photoDataStream = Contacts.openContactPhotoInputStream(cr, uri);
				cursor.close();
				if (photoDataStream == null) {
					if(isDigit){
						return d;
					}else{
						LetterDrawableBuilder builder = LetterDrawableBuilder.builder()
								.withDefaults()
					  			.width(pictureSize)
					  			.height(pictureSize)
					  			.withShape().buildRound(firstCharacter, color);
					  	return (builder != null) ? builder : d;
					}
				}else{
					BufferedInputStream buffer = new BufferedInputStream(photoDataStream);
					Bitmap bitmap = BitmapFactory.decodeStream(buffer);
					try { buffer.close(); } catch (IOException e) { }
					// The photo is clipped to a circle so it matches the round letter tiles
					// returned on the other paths.
					return new BitmapDrawable(context.getResources(), makeCircular(bitmap));
				}
			} else {
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				if(isDigit){
					return d;
				}else{
					LetterDrawableBuilder builder = LetterDrawableBuilder.builder()
							.withDefaults()
				  			.width(pictureSize)
				  			.height(pictureSize)
				  			.withShape().buildRound(firstCharacter, color);
				  	return (builder != null) ? builder : d;
				}
			}
		}
		return d;
	}
	
	
	
	// Builds a transparent ARGB_8888 bitmap of the same size, draws an opaque circle, then draws
	// the source with SRC_IN so only pixels inside the circle remain. The center is (w/2, h/2) and
	// the radius is w/2. For a 100x60 image the circle has radius 50 at (50, 30), so its top and
	// bottom are cut by the bitmap edges.
	private static Bitmap makeCircular(Bitmap b) {
        Bitmap circleBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());
        paint.setAntiAlias(true);
        Canvas c = new Canvas(circleBitmap);
        // Clears to fully transparent, so the corners outside the circle stay see-through.
        c.drawARGB(0, 0, 0, 0);
        // Only the alpha matters for SRC_IN. The full 0xff alpha makes the circle fully opaque, so
        // the source shows at full strength inside it.
        paint.setColor(0xff424242);
        c.drawCircle(b.getWidth() / 2, b.getHeight() / 2, b.getWidth() / 2, paint);
        // SRC_IN keeps the source only where the destination already has alpha, which is the
        // circle just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(b, rect, rect, paint);
        return circleBitmap;
    }
	
	// Builds a square letter tile with the same builder chain the avatar loaders use inline. It
	// returns the given drawable if build yields null.
	private static Drawable createLetterDrawable(String firstCharacter, int color, int pictureSize, Drawable drawable) {
		LetterDrawableBuilder builder = LetterDrawableBuilder.builder()
											.withDefaults()
								  			.width(pictureSize)
								  			.height(pictureSize)
								  			.withShape().build(firstCharacter, color);
		return (builder != null) ? builder : drawable;
	}
	
	
	
	// The round counterpart of createLetterDrawable, using buildRound with the same fallback.
	private static Drawable createRoundLetterDrawable(String firstCharacter, int color, int pictureSize, Drawable drawable) {
		LetterDrawableBuilder builder = LetterDrawableBuilder.builder()
				.withDefaults()
	  			.width(pictureSize)
	  			.height(pictureSize)
	  			.withShape().buildRound(firstCharacter, color);
		return (builder != null) ? builder : drawable;
	}
	
	
// Returns everything after the first underscore. With no underscore, indexOf gives -1 and -1+1 =
// 0, so the whole name comes back. A null name makes the substring throw, the exception is
// swallowed, and null is returned. For example, "A_5551234_x.amr" gives "5551234_x.amr".
public  String stripFilePrefix(String file_name) 
{ 
	String strippedFileName = null; 
	try
	{
	 strippedFileName =  file_name.substring(file_name.indexOf("_")+1);
	}
	catch(Exception e)
	{
		
	}
	return strippedFileName;
}


// File names hold the number, then the date (yyyyMMdd) and the time (HHmmss), separated by underscores
public static Date parseDateFromFileName(String file_name) 
{
	// Any exception, such as a missing underscore or dot or a short digit group, leaves date null.
	// A ParseException is printed; other exceptions are silently swallowed.
	Date date = null; 
	try
	{
	 // Drops the prefix and first underscore. "P_N_DDDDDDDD_TTTTTT.ext" becomes
	 // "N_DDDDDDDD_TTTTTT.ext".
	 String temp_Str =  file_name.substring(file_name.indexOf("_")+1);
	 // Drops the number and the second underscore, leaving "DDDDDDDD_TTTTTT.ext".
	 String dateStr =  temp_Str.substring(temp_Str.indexOf("_")+1);
	 // Takes the text before the next underscore as the date digits and formats them as
	 // yyyy-MM-dd.
	 String datePart =  formatDateDigits(dateStr.substring(0,dateStr.indexOf("_")));
	 // The result still starts with the underscore, which is why the next line begins at index 1.
	 String timeStr = dateStr.substring(dateStr.indexOf("_"));
	 // Reads up to the last dot, so the extension is dropped even if the name holds other dots. A
	 // name without a dot gives -1 and throws, so null is returned. For example, "103000" becomes
	 // "10:30:00".
	 timeStr = formatTimeDigits(timeStr.substring(1,timeStr.lastIndexOf(".")));
	 // Uses the default locale and time zone, so the Date is the file's wall-clock time read as
	 // local time.
	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 dateStr = datePart +" "+ timeStr;
	 try {
		  date = sdf.parse(dateStr);
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
	}
	catch(Exception e)
	{
		
	}
	return date;
}
// Needs at least eight characters and inserts dashes after the fourth and sixth, turning
// "yyyyMMdd" into "yyyy-MM-dd". Extra characters are ignored. A shorter string throws
// StringIndexOutOfBoundsException.
public static String formatDateDigits(String dateStr)
{
	  return dateStr.substring(0,4) +"-"+ dateStr.substring(4,6) +"-"+  dateStr.substring(6,8);
}
// Needs at least six characters and inserts colons after the second and fourth. For example,
// "103000" becomes "10:30:00". A shorter string throws StringIndexOutOfBoundsException.
public static String formatTimeDigits(String dateStr)
{
	  return dateStr.substring(0,2) +":"+ dateStr.substring(2,4) +":"+  dateStr.substring(4,6);
}


	// Returns only a real contact photo, or null. There is no letter-tile or placeholder fallback,
	// so null also covers a null cursor, no matching contact, and a contact without a photo.
	public Drawable loadContactPhoto(Context context, String number)
	{
		BitmapDrawable d = null;
		Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		final String[] colsToMap = new String[] {PhoneLookup._ID};
		Cursor cursor = context.getContentResolver().query(personUri, colsToMap, null, null, null);
		if (cursor != null) 
		{
			if (cursor.moveToFirst()) {
				final String regContactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
				final Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(regContactId));
				final ContentResolver cr = context.getContentResolver();
				InputStream photoDataStream = Contacts.openContactPhotoInputStream(cr, uri);
				cursor.close();
				if (photoDataStream != null) {
					BufferedInputStream buffer = new BufferedInputStream(photoDataStream);
					Bitmap bitmap = BitmapFactory.decodeStream(buffer);
					try { buffer.close(); } catch (IOException e) { }
					d = new BitmapDrawable(context.getResources(), bitmap);
				}
			}else {
				if(cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} 
		}
		return d;
		
	}
	
////////////////////////////////////////////////////////
  
	public void addRecordNumber(Context c,String number)
	{
		try
		{
			// Stored in the normalizeNumber form, so "555-12 34" is stored as "5551234".
			number = normalizeNumber(number);
			// The JSON object acts as a set: each number is both key and value. Adding the same
			// number twice overwrites the entry and does not duplicate it. If the stored text is
			// not valid JSON, the exception is printed and nothing is written.
			String numbersStr = prefs.getString("recordNumbers", "{}");
			JSONObject ejson = new JSONObject(numbersStr);
			ejson.put(number, number);
			numbersStr = ejson.toString();
			prefsEditor.putString("recordNumbers", numbersStr ).commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	// Returns the keys of the stored object, in whatever order org.json iterates them, which is
	// not insertion order. Invalid stored JSON yields an empty list with no error.
	public  ArrayList<String> getRecordNumbers()
	{
		ArrayList<String> listOfNumbers=new ArrayList<String>();
		try
		{
			String numbersStr = prefs.getString("recordNumbers", "{}");
			JSONObject ejson = new JSONObject(numbersStr);
			Iterator<String> keys = ejson.keys();
			while(keys.hasNext())
			{
				String number = keys.next();
				listOfNumbers.add(number);
			}
		}
		catch(Exception e)
		{
		}
		return listOfNumbers;
	}
	// Removes the key exactly as given, without normalizeNumber. A number must therefore be passed
	// in its stored form, "5551234" rather than "555-12 34". Removing an absent key still rewrites
	// the same JSON.
	public void removeRecordNumber(Context c,String number)
	{
		try
		{	
			
			String numbersStr = prefs.getString("recordNumbers", "{}");
			JSONObject ejson = new JSONObject(numbersStr);
			ejson.remove(number);
			numbersStr = ejson.toString();
			prefsEditor.putString("recordNumbers", numbersStr ).commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	// Replaces the stored list with "{}", the text of an empty JSONObject. The value read first is
	// overwritten before it is used.
	public void clearRecordNumbers()
	{
		try
		{	
			String numbersStr = prefs.getString("recordNumbers", "{}");
			JSONObject ejson = new JSONObject();
			numbersStr = ejson.toString();
			prefsEditor.putString("recordNumbers", numbersStr ).commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Scans the stored numbers with a case-insensitive comparison. It matches only when number is
	// given in its stored, normalized form. Each call reparses the JSON, so the cost grows with
	// the list size.
	public boolean isRecordNumber(Context c,String number)
	{
		boolean retVal=false;
	    ArrayList<String> listOfRecordNumbers=getRecordNumbers();
		Iterator<String> i=listOfRecordNumbers.iterator();  
		while(i.hasNext())
		{
			String numberTemp=i.next();
			if(numberTemp.equalsIgnoreCase(number))
			{
				retVal=true;
				break;
			}
		}
		return retVal;
	}
	
	
	
	public void addIgnoreNumber(Context c,String number)
	{
		try
		{
			// Normalized the same way as the record list, so the two lists hold numbers in the
			// same form.
			number = normalizeNumber(number);
			String numbersStr = prefs.getString("ignoreNumbers", "{}");
			JSONObject ejson = new JSONObject(numbersStr);
			ejson.put(number, number);
			numbersStr = ejson.toString();
			prefsEditor.putString("ignoreNumbers", numbersStr ).commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	// Mirrors getRecordNumbers under the "ignoreNumbers" key, with the same ordering and
	// empty-on-error rules.
	public  ArrayList<String> getIgnoreNumbers()
	{
		ArrayList<String> listOfNumbers=new ArrayList<String>();
		try
		{
			String numbersStr = prefs.getString("ignoreNumbers", "{}");
			JSONObject ejson = new JSONObject(numbersStr);
			Iterator<String> keys = ejson.keys();
			while(keys.hasNext())
			{
				String number = keys.next();
				listOfNumbers.add(number);
			}
		}
		catch(Exception e)
		{

		}
		return listOfNumbers;
	}
	// Like removeRecordNumber, it uses the number exactly as given, so the stored normalized form
	// must be passed.
	public void removeIgnoreNumber(Context c,String number)
	{
		try
		{	
			String numbersStr = prefs.getString("ignoreNumbers", "{}");
			JSONObject ejson = new JSONObject(numbersStr);
			ejson.remove(number);
			numbersStr = ejson.toString();
			prefsEditor.putString("ignoreNumbers", numbersStr ).commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	// Resets the ignore list to an empty JSON object.
	public void clearIgnoreNumbers()
	{
		try
		{	
			String numbersStr = prefs.getString("ignoreNumbers", "{}");
			JSONObject ejson = new JSONObject();
			numbersStr = ejson.toString();
			prefsEditor.putString("ignoreNumbers", numbersStr ).commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Same exact-form, case-insensitive scan as isRecordNumber, over the ignore list.
	public boolean isIgnoreNumber(Context c,String number)
	{
		boolean retVal=false;
	    ArrayList<String> listOfIgnoreNumbers=getIgnoreNumbers();
		Iterator<String> i=listOfIgnoreNumbers.iterator();  
		while(i.hasNext())
		{
			String numberTemp=i.next();
			if(numberTemp.equalsIgnoreCase(number))
			{
				retVal=true;
				break;
			}
		}
		return retVal;
	}
	
	
// Shows a titled message with the info icon. The OK listener is empty because an AlertDialog
// button dismisses the dialog on its own.
public static void showInfoDialog (Context context,String title,String message)
{
    AlertDialog.Builder builder=new AlertDialog.Builder(context);
  builder.setTitle(title)
  .setMessage(message)
  .setIcon(android.R.drawable.ic_dialog_info)
  .setPositiveButton(context.getString(R.string.ok), 
		  new DialogInterface.OnClickListener(){
	  		public void onClick(DialogInterface dialog, int which){} });
    Dialog dialog=builder.create();
	if(dialog.getWindow()!=null)
	{
		// The animation style is set on the window attributes before show(), so it applies to the
		// dialog's appearance.
		dialog.getWindow().getAttributes().windowAnimations=R.style.Animations_SmileWindow;     
	 }
		dialog.show();
}
	// Posts to a Handler on the main looper, so callers on any thread can use it. The toast
	// appears later, on the UI thread, not during this call.
	public static void showShortToast (final Context context,final String message)
	{
	    final Handler handler = new Handler(Looper.getMainLooper());
	    handler.post(new Runnable() 
	    {
	        @Override
	        public void run() 
	        {
	        	Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
	        }
	    });
	}
	
// The same as showInfoDialog but with the alert icon. The OK button only dismisses.
public static void showErrorDialog (Context context,String title,String message)
{
    AlertDialog.Builder builder=new AlertDialog.Builder(context);
  builder.setTitle(title)
  .setMessage(message)
  .setIcon(android.R.drawable.ic_dialog_alert)
  .setPositiveButton(context.getString(R.string.ok),
		  new DialogInterface.OnClickListener(){
			  @Override
	  		public void onClick(DialogInterface dialog, int which){
			  
		  }});
    Dialog dialog=builder.create() ;
	if(dialog.getWindow()!=null)
	{
		dialog.getWindow().getAttributes().windowAnimations=R.style.Animations_SmileWindow;     
	 }
		dialog.show();
}
// Shows an indeterminate dialog with no title. Each call overwrites the field, so hideProgress
// dismisses only the most recent one.
public void showProgress(Context context, String message) 
{
	progressDialog = ProgressDialog.show(context, null, message, true);
}
// Needs an earlier showProgress on this same instance. Otherwise progressDialog is null and
// dismiss throws NullPointerException.
public void hideProgress(){
	
	progressDialog.dismiss();

}

// Copies in 1024-byte chunks until read returns -1. For a 2500-byte file, the reads return 1024,
// 1024 and 452, then -1. FileOutputStream creates or truncates dst before any byte is copied.
public static void copyFile(File src, File dst) throws IOException 
{
    InputStream in = new FileInputStream(src);
    OutputStream out = new FileOutputStream(dst);
    try
    {
    byte[] buf = new byte[1024];
    int len;
    while ((len = in.read(buf)) > 0) 
    {
        out.write(buf, 0, len);
    }
    }
    finally
    {
    in.close();
    out.close();
    }
}
// Opens FolderChooser at the recording folder. The chosen folder comes back to the activity's
// onActivityResult under request code 0, to be handed to copyToFolder.
public static void openFolderChooser(Activity activity)
{
	// FolderChooser gets the caller's class name and the current recording folder as its starting
	// point.
	Intent intent = new Intent(activity, FolderChooser.class);
	intent.putExtra("result_class_name", activity.getClass().getName());
	intent.putExtra("default_folder", RecordingUtils.recordingPath);
	activity.startActivityForResult(intent, 0);
}
// Copies the recording into the folder FolderChooser returned, then shows the info or error dialog.
public static void copyToFolder(Activity activity, String selectedFolder, String filePath, String fileName)
{
	// A null or empty selection does nothing and shows no dialog.
	if (selectedFolder != null && selectedFolder.length() > 0) 
	{
		String destFilePath = selectedFolder + "/" + fileName;
		File cached = new File(filePath);
		File newPath = new File(destFilePath);
		
		try 
		{
			// Copying a file onto itself would let FileOutputStream truncate it before it is read,
			// emptying the recording. The copy is skipped when the paths match ignoring case, and
			// the success dialog is still shown.
			if(!filePath.equalsIgnoreCase(destFilePath)) {
				RecordingUtils.copyFile(cached, newPath);
			}
			
			RecordingUtils.showInfoDialog(activity, activity.getString(R.string.file_save_heading_dialog), activity.getString(R.string.file_save_heading_dialog_message) + " " + destFilePath);
			
		} catch (IOException e) {
			
			e.printStackTrace();
			// The exception message is appended to the error text so the user sees the reason.
			RecordingUtils.showErrorDialog(activity, activity.getString(R.string.file_not_save_error_occurred_heading), activity.getString(R.string.file_not_save_error_occurred_message) + ": " + e.getMessage());
		}
	}
}
// Turns the path into a file URI and takes what getFileExtensionFromUrl returns. For example,
// ".../x_5551234.amr" gives "amr". The result is used to build "audio/<ext>" types for playing and
// sharing.
public  String getFileExtension(String filePath)
{
   File f= new File(filePath);
   Uri uri=Uri.fromFile(f);
   return MimeTypeMap.getFileExtensionFromUrl(uri.toString());
}

// Shows one of two exit prompts, depending on PreferenceHelper.isRateMeDialogStyle. In both, Yes
// finishes the activity, and "do not show" turns the exit prompt off and then finishes. The
// neutral button opens a VIEW intent and finishes.
void showExitDialog(final Activity activity) 
{       
	boolean isRateMeDialog=PreferenceHelper.isRateMeDialogStyle(activity);
	if(isRateMeDialog)
	{
	OnClickListener listener=new OnClickListener()
	{
	    public void onClick(DialogInterface dialog, int id) 
	    {
	    	switch(id)
	    	{
	    		case DialogInterface.BUTTON_POSITIVE:activity.finish();break;
				case DialogInterface.BUTTON_NEGATIVE:PreferenceHelper.setExitPromptEnabled(activity, false);activity.finish();break;
	    		case DialogInterface.BUTTON_NEUTRAL:
		    		// Turns off the rate-me style before leaving, so later exits show the second
		    		// variant.
		    		PreferenceHelper.setRateMeDialogStyle(activity, false);
		    		RecordingUtils.appRatingDone=true;
		    		activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.tech.recordcaller")));
		    		activity.finish();
		        	break;
	    	}
	    	
	    }  
	};
	AlertDialog.Builder builder=new AlertDialog.Builder(activity);
	builder.setTitle(activity.getString(R.string.exit_app))
	 .setIcon(android.R.drawable.ic_delete) 
	.setMessage(activity.getString(R.string.exit_message))
	.setPositiveButton(activity.getString(R.string.yes), listener)
	.setNeutralButton(activity.getString(R.string.rate_me), listener)
	.setNegativeButton(activity.getString(R.string.do_not_show), listener);
	AlertDialog dialog=builder.create();
	if(dialog.getWindow()!=null)
	{
		dialog.getWindow().getAttributes().windowAnimations=R.style.Animations_SmileWindow;     
	 }
	dialog.show();
	// Called after show() so the full-width layout request applies to the window actually on
	// screen.
	fitDialogWidth(dialog);
	}else
	{
		
		OnClickListener listener=new OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    	switch(id)
		    	{
		    		case DialogInterface.BUTTON_POSITIVE:activity.finish();break;
		    		case DialogInterface.BUTTON_NEGATIVE:PreferenceHelper.setExitPromptEnabled(activity, false);activity.finish();break;
		    		case DialogInterface.BUTTON_NEUTRAL:
		    		RecordingUtils.appRatingDone=true;
		    		// The neutral button here opens a market search URI. It leaves the rate-me
		    		// style unchanged, but still marks appRatingDone.
		    		activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:%22Sample_Studio%22")));
		    		activity.finish();break;
		    			
		    	}
		    	
		    }  
		};
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.exit_app))
		 .setIcon(android.R.drawable.ic_delete) 
		.setMessage(activity.getString(R.string.exit_message_more_app))
		.setPositiveButton(activity.getString(R.string.yes), listener)
		.setNeutralButton(activity.getString(R.string.more_apps), listener)
		.setNegativeButton(activity.getString(R.string.do_not_show), listener);
		AlertDialog dialog=builder.create();
		if(dialog.getWindow()!=null)
		{
			dialog.getWindow().getAttributes().windowAnimations=R.style.Animations_SmileWindow;     
		 }
		dialog.show();
		fitDialogWidth(dialog);
		
	}
}

// Stretches the dialog window to full width with height wrapping its content. Any exception is
// ignored, so the dialog simply keeps its default size.
private void fitDialogWidth(AlertDialog dialog)
{
	try
	{
	Window w=dialog.getWindow();
	if(w!=null)
	{
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	}
	catch(Exception ex)
	{
	}
}
// Creates the folder with mkdir, a single level whose parent must exist, then creates ".nomedia"
// so media scanners skip the folder. It returns true and triggers a rescan only when the file was
// newly created. It returns false if the file already existed. IOException from createNewFile
// reaches the caller.
public boolean createNoMediaFile(Context ctx) throws IOException
{
	File folder = new File(recordingPath);
	if(!folder.exists()) 
	{
	folder.mkdir();
	}
	File noMedia = new File(folder+File.separator+".nomedia");
	boolean b=noMedia.createNewFile();
	if(b)
	{
		refreshMediaScan(ctx);
	}
	return b;
}

// Returns true only when ".nomedia" existed and was deleted. The rescan runs in every case, so
// media apps can pick up the folder again.
public boolean deleteNoMediaFile(Context ctx)
{
	File folder = new File(recordingPath);
	if(!folder.exists()) 
	{
	folder.mkdir();
	}
	File noMedia = new File(folder+File.separator+".nomedia");
	boolean b=false;
	if(noMedia.exists())
	{
		b=noMedia.delete();
	}
	refreshMediaScan(ctx);
	return b;
}

// Announces the external storage root as mounted, both through a broadcast and through a shell "am
// broadcast". Both calls share one try, so a failure in the first skips the second, and every
// failure is swallowed.
public void refreshMediaScan(Context ctx)
{
	try
	{
	ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
	Runtime.getRuntime().exec("am broadcast -a android.intent.action.MEDIA_MOUNTED -d file://" + Environment.getExternalStorageDirectory());
	}
	catch(Exception e)
	{
	}
}

      
 

// Also creates the recording folder if it is missing, so calling it has that side effect.
public boolean hasNoMediaFile()
{
	File folder = new File(recordingPath);
	if(!folder.exists()) 
	{
		folder.mkdir();
	}
	File noMedia = new File(folder+File.separator+".nomedia");
	if(noMedia.exists())
	{
		return true;
	}else
	{
		return false;
	}
}


// The same main-thread posting as showShortToast, with the long duration.
public static void showLongToast (final Context context,final String message)
{
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() 
    {
        @Override
        public void run() 
        {
        	Toast.makeText(context,message, Toast.LENGTH_LONG).show();
        }
    });
}
// Formats the file's last-modified time as the full weekday and "dd MMM yyyy", with two spaces
// after the comma, in the default locale. lastModified returns 0 for a missing file, so such a
// file shows the epoch start in the local time zone.
public String  getFileDateLong(String file_path)
{
	File file = new File(file_path);
	long lastModified = file.lastModified();
	SimpleDateFormat formatter = new SimpleDateFormat("EEEE,  dd MMM yyyy");
	return  (formatter.format(new Date(lastModified)));
}
// A null date, as parseDateFromFileName returns on failure, makes format throw
// NullPointerException. buildOptionTitleView relies on catching that.
public static String formatDateTime(Date date){
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	return formatter.format(date);
}
// Returns only the last-modified clock time as HH:mm:ss. A missing file formats time 0 in the
// local zone.
public String  getFileTime(String file_path)
{
	File file = new File(file_path);
	long lastModified = file.lastModified();
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	return  (formatter.format(new Date(lastModified)));
}

// Returns the last-modified date and time together. It shares the zero-time rule for missing
// files.
public String  getFileDateTime(String file_path)
{
	File file = new File(file_path);
	long lastModified = file.lastModified();
	SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	return  (formatter.format(new Date(lastModified)));
}
// Pairs the R.array.options strings with the seven icons by index, so both must list the actions
// in the same order. A tap runs the action for that row and then always dismisses. Row 1 uses
// confirmDeleteRecording, so the row at position is also removed from the history list.
public void showHistoryOptionsDialog(final HistoryContactActivity activity,final String filePath,final int position)
{
	final String[] options=activity.getResources().getStringArray(R.array.options);
	Integer[] images={R.drawable.play,R.drawable.ic_delete,R.drawable.ic_save,R.drawable.ic_call,R.drawable.ic_message,R.drawable.ic_share,R.drawable.ic_history};
    View optionsView = activity.getLayoutInflater().inflate(R.layout.option_list_view, null);
	ListView listView=(ListView)optionsView.findViewById(R.id.listView);
	AlertDialog.Builder builder=new AlertDialog.Builder(activity);
	builder.setIcon(R.drawable.ic_recording);
	builder.setView(optionsView);
	builder.setTitle(activity.getString(R.string.option_heading));
	final Dialog dialog=builder.create();
	if(dialog.getWindow()!=null)
	{
		dialog.getWindow().getAttributes().windowAnimations=R.style.Animations_SmileWindow;     
	 }

	// The listener captures the already created dialog, so it can dismiss it after the chosen
	// action starts.
	listView.setAdapter(new IconLeftListAdapter(activity,options, images));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) 
			{
			String file_name=new File(filePath).getName();
			switch(index)
			{
			case 0:
				playRecording(activity,filePath,file_name);
			break;
			case 1:
				confirmDeleteRecording(activity,filePath,position);
			break;
			case 2:
				activity.saveRecording(filePath, file_name);
			break;
			case 3:
				callNumber(activity,file_name);
			break;
			case 4:
				sendSms(activity,file_name);
			break;
			case 5:
				shareRecording(activity,filePath);
			break;
			case 6:
				openContactHistory(activity,file_name);
			break;
			}
			dialog.dismiss();
			}
		});
		dialog.show();
}
    
// Builds a header showing the avatar, the name or number, a direction icon and the call date. Any
// exception returns null, for example a number or date that cannot be parsed from the file name,
// or formatDateTime receiving null. The caller then falls back to a plain title.
private View buildOptionTitleView(final Activity activity,final String filePath,LayoutInflater inflater)
{
	
	View view=null;
	
	try
	{
	view = inflater.inflate(R.layout.option_list_title_view, null);
	Drawable incomingImage = ContextCompat.getDrawable(activity, R.drawable.action_incoming);
	Drawable outgoingImage = ContextCompat.getDrawable(activity, R.drawable.action_outgoing);
	String phoneNumber,name;
	Date date;
    phoneNumber =  getPhoneNumberFromFileName(new File(filePath).getName());
	name=RecordingUtils.getContactName(activity,phoneNumber);
	// Falls back to the number so the label is not empty and loadContactAvatar gets a non-empty
	// name.
	if(name==null||name.equalsIgnoreCase(""))name=phoneNumber;
	date=RecordingUtils.parseDateFromFileName(new File(filePath).getName());
	Drawable imageDrawable=null;
	// Any file name containing "INCOMING", in any case, gets the incoming icon. Every other name,
	// including unknown calls, gets the outgoing icon.
	if(StringUtils.contains(new File(filePath).getName().toUpperCase(), "INCOMING"))
	{
		
		imageDrawable=incomingImage;
	}else
	{
		imageDrawable=outgoingImage;
	}

	Drawable contactAvatar=loadContactAvatar(activity, name, phoneNumber);
	final ImageView imageView=(ImageView)view.findViewById(R.id.picture);
	imageView.setImageDrawable(contactAvatar);
	TextView contactName=(TextView)view.findViewById(R.id.contactName);
	contactName.setText(name);
	TextView phone_number=(TextView)view.findViewById(R.id.phone_number);
	phone_number.setText(phoneNumber);
	phone_number.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
	 String dateStr = RecordingUtils.formatDateTime(date);
	
	TextView dated=(TextView)view.findViewById(R.id.call_dated);
	dated.setText(dateStr);
	return view;
	
	}
	catch(Exception e)
	{
		return null;
		
	}
	
	}
// Returns the text between the first and second underscores. For example, "P_5551234_rest.amr"
// gives "5551234". Without a second underscore, substring throws, the exception is swallowed, and
// null is returned.
public  String getPhoneNumberFromFileName(String file_path)
{ 
	String phoneNumber = null; 
	try
	{
	 String temp_file =  file_path.substring(file_path.indexOf("_")+1);
	 phoneNumber =  temp_file.substring(0, temp_file.indexOf("_"));
	}
	catch(Exception e)
	{
		
	}
	return phoneNumber;
}

// Has the same behavior as stripFilePrefix: it returns everything after the first underscore, or
// the whole name when there is none.
public  String getFileSuffix(String file_name)
{ 
	String strippedFileName = null; 
	try
	{
	 strippedFileName =  file_name.substring(file_name.indexOf("_")+1);
	}
	catch(Exception e)
	{
		
	}
	return strippedFileName;
}

// Offers the same seven actions as the history dialog, under the custom header when
// buildOptionTitleView succeeds, otherwise under the icon and plain title. Delete uses
// confirmDeleteFile, which only removes the file and publishes to StatusNotifier.
public void showMainOptionsDialog(final Main activity,final String filePath)
{
	final String[] options=activity.getResources().getStringArray(R.array.options);
	Integer[] images={R.drawable.play,R.drawable.ic_delete,R.drawable.ic_save,R.drawable.ic_call,R.drawable.ic_message,R.drawable.ic_share,R.drawable.ic_history};
	LayoutInflater inflater = activity.getLayoutInflater();
	
    View optionsView = inflater.inflate(R.layout.option_list_view, null);
	ListView listView=(ListView)optionsView.findViewById(R.id.listView);
	View titleView=buildOptionTitleView(activity,filePath,inflater);
	AlertDialog.Builder builder=new AlertDialog.Builder(activity);
	if(titleView==null){
		builder.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_recording));
		builder.setView(optionsView);
		builder.setTitle(activity.getString(R.string.option_heading));
	}
	else {
		builder.setCustomTitle(titleView);
		builder.setView(optionsView);
	}
	final Dialog dialog=builder.create();
	try
	{
		// A null window throws here and is caught, so the dialog then opens without the custom
		// animation.
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		if(wmlp!=null){
			wmlp.windowAnimations=R.style.Animations_SmileWindow;
		}
	}
	catch(NullPointerException e)
	{

	}

	

	listView.setAdapter(new IconLeftArrayAdapter(activity,options, images));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			String file_name=new File(filePath).getName();
				
			switch(position)
			{
			
			case 0:playRecording(activity,filePath,file_name);break;
			case 1:confirmDeleteFile(activity,filePath);break;
			
			case 2:activity.saveRecording(filePath, file_name);break;
			
			case 3:callNumber(activity,file_name);break;
			case 4:sendSms(activity,file_name);break;
			case 5:shareRecording(activity,filePath);break;
			case 6:openContactHistory(activity,file_name);break;
			}
			dialog.dismiss();
			}
		});
		dialog.show();
}
  // When "playingVolume" is on, which is the default, the music stream is first set to its
  // maximum, with the system volume bar shown only if "showPlayingVolumeUI" is set. It then plays
  // in an external app by default. If starting that app throws, for example when no app handles
  // the intent, it falls back to MyMediaPlayer.
  private void playRecording(Activity activity,String filePath,String fileName)
  {
	    boolean playingVolume=prefs.getBoolean("playingVolume",true);
	    boolean showPlayingVolumeUI=prefs.getBoolean("showPlayingVolumeUI",false);
		if(playingVolume){
		AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		if(showPlayingVolumeUI){
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_SHOW_UI);
		}else{
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
		}
		}
	    boolean bUseExternal=prefs.getBoolean("externalPlayer",true);
		if(bUseExternal)
			{
			   try 
					{
					    File f = new File(recordingPath);
						if(!f.exists()) 
						{
							f.mkdir();	
						}						
						// The URI is built from recordingPath and fileName, not from filePath. The
						// external player therefore opens the file of that name in the current
						// recording folder, and the two agree only when the recording lives there.
						Uri selectedUri = Uri.parse("file://" + f+"/"+fileName);
						Intent drvIntent = new Intent(Intent.ACTION_VIEW, selectedUri);
						// setDataAndType sets both values together, because setting the type alone
						// would clear the data URI.
						drvIntent.setDataAndType(selectedUri, "audio/"+getFileExtension(filePath));
						activity.startActivity(drvIntent);
					 } 
					catch (Exception e) 
					{
						Intent intent = new Intent(activity, MyMediaPlayer.class);
						intent.putExtra("filePath",filePath);
						intent.putExtra("fileName",fileName);
						activity.startActivity(intent);
					} 					
			}
			else
		{
			// When the external player is turned off, MyMediaPlayer receives the full path and the
			// file name as extras.
			Intent intent = new Intent(activity, MyMediaPlayer.class);
			intent.putExtra("filePath",filePath);
			intent.putExtra("fileName",fileName);
			activity.startActivity(intent);
		}

  }
  // position is removed from activity.items even when the file was already missing, so it
  // must be the list index of this same recording. The negative button has no case and simply
  // dismisses the dialog.
  private void confirmDeleteRecording(final HistoryContactActivity activity,final String filePath,final int position)
  {
	  OnClickListener listener=new OnClickListener()
	  {
	      public void onClick(DialogInterface dialog, int id) 
	      {
	      	switch(id)
	      	{
	      		case DialogInterface.BUTTON_POSITIVE:
	      			 try
	      			    {
	      				File file=new File(filePath);
	      				// A file that is already gone only triggers a toast. The list update and
	      				// notification below still run.
	      				if(file.exists())
	      				{
	      					file.delete();
	      				}else
	      				{
	      					Toast.makeText(activity, activity.getString(R.string.error_file_not_found), Toast.LENGTH_SHORT).show();		
	      				}	
	      				if(activity.items!=null)
	      				{
	      					activity.items.remove(position);
	      					
	      				}
	      				if(activity.adapter!=null)
	      				{
	      					activity.adapter.notifyDataSetChanged();
	      				}
	      				// Publishes only after the list and adapter are updated, so listeners see
	      				// the row already gone.
	      				StatusNotifier.getInstance().publish(Integer.valueOf(2));
	      				if(activity.actionBar!=null&&activity.listView!=null)
	      				{
	      				// The subtitle count is read from the ListView after the adapter change,
	      				// so it reflects the shorter list.
	      				activity.actionBar.setSubtitle(activity.getResources().getString(R.string.total_calls)+": "+activity.listView.getCount());      					
	      				}
	      			    }catch(Exception e)
   			    {
   				        Toast.makeText(activity, activity.getString(R.string.error_text)+e.getMessage(), Toast.LENGTH_SHORT).show();
   			    	   
   			    }
	      		break;
	      	}
	      }  
	  };
	  AlertDialog.Builder builder=new AlertDialog.Builder(activity);
	  builder.setTitle(activity.getString(R.string.delete_recording_text))
	    .setMessage(activity.getString(R.string.alert_text))
	    .setIcon(android.R.drawable.ic_delete) 
	    .setPositiveButton(activity.getString(R.string.btn_delete),
	    		listener)
	    .setNegativeButton(activity.getString(R.string.cancel),
	    		listener);
	   Dialog dialog = builder.create();
	   if(dialog.getWindow()!=null)
		{
			dialog.getWindow().getAttributes().windowAnimations=R.style.Animations_SmileWindow;     
		 }
	   dialog.show();
  }
  
  // Confirms, then deletes the file and publishes the same StatusNotifier value as
  // confirmDeleteRecording. There is no list here to update. The negative button has no case and
  // only dismisses.
  private void confirmDeleteFile(final Activity activity,final String filePath)
  {
	  OnClickListener listener=new OnClickListener()
	  {
	      public void onClick(DialogInterface dialog, int id) 
	      {
	      	switch(id)
	      	{
	      		case DialogInterface.BUTTON_POSITIVE:
	      			 try
	      			    {
	      				File file=new File(filePath);
	      				if(file.exists())
	      				{
	      					file.delete();
	      				}else
	      				{
	      					Toast.makeText(activity, activity.getString(R.string.error_file_not_found), Toast.LENGTH_SHORT).show();		
	      				}	

	      				StatusNotifier.getInstance().publish(Integer.valueOf(2));
	      			    }catch(Exception e)
	      			    {
	      				        Toast.makeText(activity, activity.getString(R.string.error_text)+e.getMessage(), Toast.LENGTH_SHORT).show();
	      			    	   
	      			    }
	      		break;
	      	}
	      }  
	  };
	  AlertDialog.Builder builder=new AlertDialog.Builder(activity);
	  builder.setTitle(activity.getString(R.string.delete_recording_text))
	    .setMessage(activity.getString(R.string.alert_text))
	    .setIcon(android.R.drawable.ic_delete) 
	    .setPositiveButton(activity.getString(R.string.btn_delete),
	    		listener)
	    .setNegativeButton(activity.getString(R.string.cancel),
	    		listener);
	   Dialog dialog = builder.create();
	   if(dialog.getWindow()!=null)
		{
			dialog.getWindow().getAttributes().windowAnimations=R.style.Animations_SmileWindow;     
		 }
	   dialog.show();
  }
  
  // ACTION_CALL places the call directly and needs the call permission. If the number cannot be
  // parsed from the file name, the data becomes "tel:null".
  private void callNumber(Activity activity,String file_name)
  {
	  Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
	  phoneCallIntent.setData(Uri.parse("tel:" +getPhoneNumberFromFileName(file_name)));
	  activity.startActivity(phoneCallIntent);
  }
  
  // Opens a messaging app for the number taken from the file name. FLAG_ACTIVITY_NEW_TASK starts
  // it as a separate task.
  private void sendSms(Activity activity,String file_name)
  {
	Intent smsIntent = new Intent(Intent.ACTION_VIEW);
	smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
	smsIntent.setType("vnd.android-dir/mms-sms");
	smsIntent.setData(Uri.fromParts("sms", getPhoneNumberFromFileName(file_name), null));
	activity.startActivity(smsIntent);
  }
  
  // Sends the file as an EXTRA_STREAM file URI with an "audio/<ext>" type. The chooser lets the
  // user pick the receiving app.
  private void shareRecording(Activity activity,String filePath)
  {
	  File file = new File(filePath);
	  Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	  intent.setType("audio/"+getFileExtension(filePath));
	  intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	  activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_recording_text)));
	  
  }
  
  // Opens the per-number history screen. CLEAR_TOP reuses an existing instance of that screen in
  // the task and finishes the activities above it.
  private void openContactHistory(Activity activity,String file_name)
  {
	  String filePhoneNumber=getPhoneNumberFromFileName(file_name);
	  Intent i=new Intent(activity,HistoryContactActivity.class);
	  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  i.putExtra("phoneNumber", filePhoneNumber);
	  activity.startActivity(i);
  }
  
  // The tapped row index is stored directly as the "locale" int, so the R.array.savedLocale order
  // must match applyLocale's mapping. For example, row 2 stores 2, which applyLocale maps to "de".
  // Then the locale is applied, the dialog closes, and StatusNotifier is told.
  public static void showLocaleDialog(final Activity activity,boolean temp)
  {
	int checkedItem=prefs.getInt("locale", 0);
	String[] savedItems = activity.getResources().getStringArray(R.array.savedLocale);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle(activity.getString(R.string.locale));
    	builder.setSingleChoiceItems(savedItems, checkedItem, new DialogInterface.OnClickListener() {   
        public void onClick(DialogInterface dialog, int item) 
        {
        	switch(item)
		    { 
		    	case 0:prefsEditor.putInt("locale",0).commit();break;
		    	case 1:prefsEditor.putInt("locale",1).commit();break;
		    	
		    	
		    	case 2:prefsEditor.putInt("locale",2).commit();break;
		    		
		    	
		    	case 3:prefsEditor.putInt("locale",3).commit();break;
		    		
		    	case 4:prefsEditor.putInt("locale",4).commit();break;

				case 5:prefsEditor.putInt("locale",5).commit();break;

				case 6:prefsEditor.putInt("locale",6).commit();break;

				case 7:prefsEditor.putInt("locale",7).commit();break;
		    		
		    	// A row beyond 7 stores nothing, but applyLocale still runs with the previously
		    	// saved value.
		    	default:
		    }
        	applyLocale(activity);
        	dialog.dismiss();
        	StatusNotifier.getInstance().publish(Integer.valueOf(3));
        }
    });
    Dialog dialog=builder.create();
	if(dialog.getWindow()!=null)
	{
		dialog.getWindow().getAttributes().windowAnimations=R.style.Animations_SmileWindow;     
	 }
    dialog.show();
  }
  
  // Maps the stored text "1" to "8" to a style, with "3" as the default when unset. Any other
  // number leaves the current theme in place, and non-numeric text throws. setTheme affects only
  // views inflated afterwards, so this must run before the activity builds its content.
  public static void applyTheme(Activity activity)
  {
	  switch(Integer.parseInt(prefs.getString("savedTheme", "3")))
	  {
	  case 1:activity.setTheme(R.style.AppThemeLight);break;
	  case 2:activity.setTheme(R.style.Dark_Orange_Theme);break;
	  case 3:activity.setTheme(R.style.Wood_Theme);break;
	  case 4:activity.setTheme(R.style.Grey_Theme);break;
	  case 5:activity.setTheme(R.style.Red_Theme);break;
	  case 6:activity.setTheme(R.style.Green_Theme);break;
	  case 7:activity.setTheme(R.style.Teal_Theme);break;
	  case 8:activity.setTheme(R.style.Wood_Dark_Theme);break;
	  }
  }
  public static void showThemeDialog(final Activity activity)
  {
	// Stored values start at 1 and rows at 0, so "3" checks row 2. Each tapped row writes back its
	// index plus one as text.
	int checkedItem=Integer.parseInt(prefs.getString("savedTheme", "3"))-1;	
	String[] savedItems = activity.getResources().getStringArray(R.array.savedTheme);
	 // The dialog uses Theme_Dim through a ContextThemeWrapper, whatever theme the activity
	 // currently has.
	 AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));
	 builder.setTitle(activity.getString(R.string.select_theme));
	 builder.setSingleChoiceItems(savedItems, checkedItem, new DialogInterface.OnClickListener() 	{   
     public void onClick(DialogInterface dialog, int item) 
     {
     	switch(item)
		    { 
		    	case 0:prefsEditor.putString("savedTheme","1").commit();break;
		    	case 1:prefsEditor.putString("savedTheme","2").commit();break;
		    	case 2:prefsEditor.putString("savedTheme","3").commit();break;
		    	case 3:prefsEditor.putString("savedTheme","4").commit();break;
		    	case 4:prefsEditor.putString("savedTheme","5").commit();break;
		    	case 5:prefsEditor.putString("savedTheme","6").commit();break;
		    	case 6:prefsEditor.putString("savedTheme","7").commit();break;
		    	case 7:prefsEditor.putString("savedTheme","8").commit();break;
		   }
		   
		   dialog.dismiss();
		   // The activity is recreated so a theme read at creation time takes effect on the new
		   // instance.
		   recreateActivity(activity);
     }
 });
	 Dialog dialog=builder.create();
	if(dialog.getWindow()!=null)
	{
		dialog.getWindow().getAttributes().windowAnimations=R.style.Animations_SmileWindow;     
	 }
 dialog.show();
  }
  // Before Honeycomb, recreate() is unavailable, so the activity is finished and restarted with
  // its own intent. The no-animation flag and the zero transitions hide the swap. Newer versions
  // use recreate().
  public static void recreateActivity(Activity activity) {
	    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
	        Intent intent = activity.getIntent();
	        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        activity.finish();
	        activity.overridePendingTransition(0, 0);
	        activity.startActivity(intent);
	        activity.overridePendingTransition(0, 0);
	    } else {
	        activity.recreate();
	    }
	}
	
  // Maps the stored index 0 to 7 to a language code, and any other value keeps "en". It sets the
  // JVM default locale and updates the resources configuration of the given context, so strings
  // loaded from those resources afterwards use the new language.
  public static void applyLocale(Context context)
  {
	  int checkedItem=prefs.getInt("locale", 0);
	  	String initLocale = "en";
	     if (checkedItem == 0)
	     {
	    	 initLocale = "en";
	     }
	     else  if (checkedItem == 1)
	     {
	    	 initLocale = "ru";
	     }
	     else  if (checkedItem == 2)
	     {
	    	 initLocale = "de";
	     }
	     else  if (checkedItem == 3)
	     {
	    	 initLocale = "pl";
	     }
	     else  if (checkedItem == 4)
		 {
			 initLocale = "it";
		 }
		 else  if (checkedItem == 5)
		 {
			 initLocale = "sk";
		 }
		 else  if (checkedItem == 6)
		 {
			 initLocale = "uk";
		 }
		else  if (checkedItem == 7)
		{
			initLocale = "zh";
		}
	  // The locale carries only a language, with no country, so regional resources are not
	  // selected by this code.
	  Locale locale = new Locale(initLocale.toLowerCase());
      Locale.setDefault(locale);
      Configuration config = context.getResources().getConfiguration();
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      config.locale = locale;
      context.getResources().updateConfiguration(config, dm);
  }
  // Shown while "localeTranslateRequest" is true, its default. "Do not show" turns it off for
  // good. The OK button, wired as neutral, opens an email compose screen through ACTION_SENDTO.
  // Either button dismisses the dialog.
  public static void showTranslateRequest(final Activity activity)
  {
	  boolean translateRequest=prefs.getBoolean("localeTranslateRequest",true);
	  if(translateRequest)
	  {
		  
			OnClickListener listener=new OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int id) 
			    {
			    	switch(id)
			    	{
						case DialogInterface.BUTTON_NEGATIVE:prefsEditor.putBoolean("localeTranslateRequest", false).commit();break;
			    		case DialogInterface.BUTTON_NEUTRAL:
			    							Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:translations@mail.example"));
				        					activity.startActivity(intent);
				        					break;
			    	}
			    	
			    }  
			};
			AlertDialog.Builder builder=new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.locale))
			 .setIcon(android.R.drawable.ic_dialog_alert)  
			.setMessage(activity.getString(R.string.translate_me))
			.setNeutralButton(activity.getString(android.R.string.ok), listener)
			.setNegativeButton(activity.getString(R.string.do_not_show), listener);
			AlertDialog dialog=builder.create();
			if(dialog.getWindow()!=null)
			{
				dialog.getWindow().getAttributes().windowAnimations=R.style.Animations_SmileWindow;     
			 }
			dialog.show();
		  
		  
	  }
  }

	
	// Counts a regular file whose upper-cased name contains "INCOMING", "OUTGOING" or "_UNKNOWN".
	// The extension is not checked, so "notes_incoming.txt" also qualifies.
	static boolean isRecordingFile(File f) {
		return (
			f.isFile() 
				&& (StringUtils.contains(f.getName().toUpperCase(), "INCOMING") 
					|| StringUtils.contains(f.getName().toUpperCase(), "OUTGOING") 
					|| StringUtils.contains(f.getName().toUpperCase(), "_UNKNOWN"))
			);
	}
	
	// A case-insensitive test for "INCOMING" in the name, the same rule buildOptionTitleView uses
	// to pick the direction icon.
	boolean isIncomingFile(String fileName) {
		return StringUtils.contains(fileName.toUpperCase(), "INCOMING");
	}
	
	// Trims, then removes all whitespace and every dash, keeping plus signs, parentheses and dots.
	// For example, "+1 (555) 123-4567" becomes "+1(555)1234567". A null number throws
	// NullPointerException.
	static String normalizeNumber(String number) {
		return number.trim().replaceAll("\\s+", "").replaceAll("-", "");
	}
	
	
	
}
