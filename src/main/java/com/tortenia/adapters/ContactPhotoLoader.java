package com.tortenia.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.tech.recordcaller.DebugLog;
import com.tech.recordcaller.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes a contact photo off the UI thread and draws it only if the ImageView's placeholder still
 * refers to this task.
 */
public class ContactPhotoLoader extends AsyncTask<String, Void, Bitmap> {

	private String photoUri = "";
	private String cacheKey = null;
	/**
	 * Weak, so a pending load does not keep a recycled or destroyed view alive.
	 */
	private final WeakReference<ImageView> imageViewRef;
	private Context context;

	public ContactPhotoLoader(Context c, ImageView imageView) {
		imageViewRef = new WeakReference<ImageView>(imageView);
		context = c;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}

	/**
	 * p[0] is the photo URI and p[1] the cache key; fewer than two values throws. Only decoded
	 * photos are cached, so a fallback avatar leads to a retry on the next bind.
	 */
	protected Bitmap loadBitmap(String... p) {
		photoUri = p[0];
		cacheKey = p[1];

		Bitmap bitmap = decodeContactPhoto(Uri.parse(photoUri));
		if (bitmap != null) {
			PhotoCache.getInstance().put(cacheKey, bitmap);
			DebugLog.log("BitmapWorkerTask => Adding bitmap: " + cacheKey);
		} else {
			BitmapDrawable drawable = ((BitmapDrawable) ContextCompat
					.getDrawable(context, R.drawable.contact_avatar));
			bitmap = drawable.getBitmap();
		}

		return bitmap;
	}

	private Bitmap decodeContactPhoto(Uri u) {

		Bitmap bitmap = null;
		try {
			InputStream photoDataStream = ContactsContract.Contacts
					.openContactPhotoInputStream(context.getContentResolver(),
							u);
			if (photoDataStream != null) {

				Bitmap decoded = BitmapFactory
						.decodeStream(new BufferedInputStream(photoDataStream));
				photoDataStream.close();

				final int pictureSize = context.getResources()
						.getDimensionPixelSize(R.dimen.civ_picture_size);
				// Scaled to a square of civ_picture_size pixels whatever the source aspect ratio.
				// A stream that does not decode makes this throw, which is caught below and yields
				// null.
				bitmap = Bitmap.createScaledBitmap(decoded, pictureSize,
						pictureSize, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}

	protected void showBitmap(Bitmap bitmap) {
		// A cancelled task never draws its result.
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewRef != null && bitmap != null) {
			final ImageView imageView = imageViewRef.get();
			final ContactPhotoLoader bitmapWorkerTask = taskFor(imageView);
			// A row reused for another number holds a newer task's placeholder, so this stale
			// result is dropped.
			if (this == bitmapWorkerTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Placeholder put in the ImageView while loading; it links the view to its task without
	 * keeping the task alive.
	 */
	public static class PhotoLoaderDrawable extends BitmapDrawable {

		private final WeakReference<ContactPhotoLoader> taskReference;

		public PhotoLoaderDrawable(Resources res, Bitmap bitmap,
				ContactPhotoLoader bitmapWorkerTask) {
			super(res, bitmap);
			taskReference = new WeakReference<ContactPhotoLoader>(
					bitmapWorkerTask);
		}

		public ContactPhotoLoader getTask() {
			return taskReference.get();
		}
	}

	private static ContactPhotoLoader taskFor(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof PhotoLoaderDrawable) {
				final PhotoLoaderDrawable asyncDrawable = (PhotoLoaderDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Returns true when no task is bound or the bound one loads another URI, which is then
	 * cancelled; false when that URI is already loading, so no second task starts.
	 */
	public static boolean cancelIfOutdated(String uri, ImageView imageView) {

		boolean canceled = true;
		final ContactPhotoLoader bitmapWorkerTask = taskFor(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapKey = bitmapWorkerTask.photoUri;
			if (!bitmapKey.equals(uri)) {
				bitmapWorkerTask.cancel(true);
			} else {
				canceled = false;
			}
		}
		return canceled;
	}

	public static void loadInto(Context c, String uri, String key,
			ImageView imageView) {

		if (cancelIfOutdated(uri, imageView)) {
			final ContactPhotoLoader task = new ContactPhotoLoader(c, imageView);
			final PhotoLoaderDrawable downloadedDrawable = new PhotoLoaderDrawable(
					c.getResources(), null, task);

			// The placeholder must be in place before execute, so taskFor can find this task in
			// onPostExecute.
			imageView.setImageDrawable(downloadedDrawable);
			task.execute(uri, key);
		}

	}

}
