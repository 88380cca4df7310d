package com.tech.recordcaller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the record-call prompt as a dialog over whatever is on screen, then closes itself once the
 * user answers.
 */
public class MessageDialog extends Activity {

    /**
     * Static, so other classes can reach the current instance and its dialog; each onCreate
     * overwrites both, and its onDestroy clears them.
     */
    public static MessageDialog activeInstance;
    public static Dialog callDialog;

    private static RecordingUtils contactHelper;

    private boolean dialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before showCallDialog, because createTitleView reads contactHelper; if it were still
        // null, the title would fall back to plain text.
        contactHelper = new RecordingUtils(this);
        activeInstance = this;

        Intent intent = getIntent();

        if (!dialogShowing) {
            // The application context outlives this activity, which finishes right after starting
            // the recording service.
            showCallDialog(getApplicationContext(), intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (activeInstance == this) {
            activeInstance = null;
            callDialog = null;
        }
        super.onDestroy();
    }

    @SuppressLint("InlinedApi")
    private void showCallDialog(final Context context, final Intent intent) {
        try {

            // With no "callNumber" extra, there is nothing to ask about, so the activity closes
            // without showing anything.
            if (intent != null && intent.hasExtra("callNumber")) {

                final String path = intent.getStringExtra("path");
                String phoneNumber = intent.getStringExtra("phoneNumber");

                // Both buttons share this listener; "which" tells them apart.
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                try {
                                    startCallRecording(context, path);
                                    dialogShowing = false;
                                    finish();
                                } catch (Exception e) { //Ignore
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialogShowing = false;
                                finish();
                                break;
                        }
                    }
                };

                View titleView = createTitleView(this, phoneNumber, getLayoutInflater());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                if (titleView != null) {
                    builder.setCustomTitle(titleView);
                } else {
                    builder.setTitle(getString(R.string.record_call_dailog_heading));
                }
                builder.setIcon(R.drawable.ic_recording)
                        .setMessage(getString(R.string.record_call_dailog_message))
                        .setPositiveButton(getString(R.string.yes), positiveListener)
                        .setNegativeButton(getString(R.string.no), positiveListener);

                callDialog = builder.create();
                if (callDialog.getWindow() != null) {
                    callDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
                    // TYPE_SYSTEM_ALERT lets the dialog appear above other apps. It needs the
                    // system-alert-window permission.
                    callDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    callDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    // Touches outside the dialog pass through to the windows behind it. Because
                    // dim is cleared, those windows stay fully visible.
                    callDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                }

                callDialog.show();
                dialogShowing = true;
            } else {
                dialogShowing = false;
                finish();
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog closes the activity silently.
            dialogShowing = false;
            finish();
        }
    }

    /**
     * Builds the custom dialog title: avatar, name (or the number when no contact matches), suffix
     * text and a direction icon. Returns null if any step throws.
     */
    public View createTitleView(Activity owner, String number, LayoutInflater inflater) {
        View titleView = null;

        try {
            titleView = inflater.inflate(R.layout.option_list_title_view, null);

            Drawable incoming = ContextCompat.getDrawable(this, R.drawable.action_incoming);
            Drawable outgoing = ContextCompat.getDrawable(this, R.drawable.action_outgoing);

            String contactName = RecordingUtils.getContactName(owner, number);
            if (contactName == null || contactName.length() <= 0) {
                contactName = number;
            }

            Drawable callDirection = (contactHelper.isIncomingFile(number)) ? incoming : outgoing;

            Drawable d = RecordingUtils.loadContactAvatar(owner, contactName, number);

            ImageView image = (ImageView) titleView.findViewById(R.id.picture);
            image.setImageDrawable(d);

            TextView nameView = (TextView) titleView.findViewById(R.id.contactName);
            nameView.setText(contactName);

            TextView phoneNumberView = (TextView) titleView.findViewById(R.id.phone_number);
            phoneNumberView.setText(contactHelper.getFileSuffix(number));
            phoneNumberView.setCompoundDrawablesWithIntrinsicBounds(callDirection, null, null, null);

            TextView callDateView = (TextView) titleView.findViewById(R.id.call_dated);
            // The title has no date to show, so that row is hidden.
            callDateView.setVisibility(View.GONE);

        } catch (Exception e) {
            titleView = null;
        }

        return titleView;
    }

    /**
     * Static, so it can be called with any Context. The argument goes in the "phoneNumber" extra,
     * together with start_command_id 2, for CallRecorderService to read.
     */
    public static void startCallRecording(Context context, String phoneNumber) {
        Intent recorderIntent = new Intent(context, CallRecorderService.class);
        recorderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        recorderIntent.putExtra("phoneNumber", phoneNumber);
        recorderIntent.putExtra("start_command_id", 2);
        context.startService(recorderIntent);
    }
}
