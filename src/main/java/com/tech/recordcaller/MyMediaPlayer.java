package com.tech.recordcaller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class MyMediaPlayer extends AppCompatActivity {

    /**
     * Static and shared, so releasePlayer and pausePlayer can stop playback without a reference to
     * the activity. Only one player exists at a time.
     */
    public static MediaPlayer mediaPlayer;
    private final Handler handler = new Handler();
    private String filePath = "";
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView durationView;
    private AdView adView;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final RecordingUtils recordingUtils = new RecordingUtils(this);
        // The theme is applied before super.onCreate, so it is in place before any view is
        // inflated.
        RecordingUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

        try {
            filePath = getIntent().getStringExtra("filePath");
            String fileName = getIntent().getStringExtra("fileName");
            // Both extras must be non-empty. Otherwise the screen closes with an error toast
            // before any layout is set.
            if (fileName.length() <= 0 || filePath.length() <= 0) {
                RecordingUtils.showShortToast(this, getString(R.string.error));
                finish();
                return;
            }

            setContentView(R.layout.play_media);

            ImageView pictureView = (ImageView) findViewById(R.id.contactImage);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            // The name is upper-cased before the check against "INCOMING", so the case of the file
            // name does not matter.
            boolean isIncomingCall = StringUtils.contains(fileName.toUpperCase(), "INCOMING");

            String phoneNumber = recordingUtils.getPhoneNumberFromFileName(fileName);
            String contactName = RecordingUtils.getContactName(this, phoneNumber);

            if (contactName == null || contactName.length() <= 0) {
                contactName = phoneNumber;
            }

            Drawable d = RecordingUtils.loadContactAvatarSized(this, contactName, phoneNumber,
                    getResources().getDimensionPixelSize(R.dimen.media_civ_picture_size));

            pictureView.setImageDrawable(d);

            TextView nameView = (TextView) findViewById(R.id.contact_name);
            nameView.setText(contactName);

            if (isIncomingCall) {
                Drawable incoming = ContextCompat.getDrawable(this, R.drawable.action_incoming);
                nameView.setCompoundDrawablesWithIntrinsicBounds(incoming, null, null, null);
            } else {
                Drawable outgoing = ContextCompat.getDrawable(this, R.drawable.action_outgoing);
                nameView.setCompoundDrawablesWithIntrinsicBounds(outgoing, null, null, null);
            }

            playButton = (ImageButton) findViewById(R.id.play);
            pauseButton = (ImageButton) findViewById(R.id.pause);
            currentTimeView = (TextView) findViewById(R.id.currentPosition);
            durationView = (TextView) findViewById(R.id.audioDuration);
            seekBar = (SeekBar) findViewById(R.id.seekBar);

            preparePlayer();

            loadAd();

        } catch (Exception e) {
            RecordingUtils.showShortToast(this, getString(R.string.error) + ":" + e.getMessage());
        }
    }

    /**
     * prepare() is synchronous, so duration is valid right after it. Duration and the seek bar use
     * milliseconds, which makes bar progress equal the playback position.
     */
    private void preparePlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();

            // Whole seconds, rounded down. For example, 125900 ms becomes 125 s, shown as
            // "00:02:05".
            int duration = mediaPlayer.getDuration() / 1000;
            durationView.setText(formatTime(duration));

            seekBar.setMax(mediaPlayer.getDuration());

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek. updateProgress's own setProgress arrives with fromUser
                    // false, so it does not trigger a seek back into the player.
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress);
                        updateProgress();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        } catch (Exception e) {
            // Any exception in the block above, not only a failed prepare, counts as a damaged
            // file: the player is released, the recording is deleted, observers get 2, and the
            // screen closes.
            releasePlayer();
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }

            Toast.makeText(this, getString(R.string.error_file_damage), Toast.LENGTH_LONG).show();
            StatusNotifier.getInstance().publish(2);
            finish();
        }
    }

    /**
     * Moves the bar and clock to the current position, then calls itself again after 1000 ms for
     * as long as playback continues. The chain stops once the player is paused or released.
     */
    public void updateProgress() {
        if (mediaPlayer != null) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
            currentTimeView.setText(formatTime(currentPosition));
            if (mediaPlayer.isPlaying()) {
                Runnable nextUpdate = new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                };
                handler.postDelayed(nextUpdate, 1000);
            }
        }
    }

    // Play audio file
    public void onPlay(View v) {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        // onPause releases the player and sets it to null, so playing again after returning must
        // prepare a fresh one from the start. A file that no longer plays leaves none to start.
        if (mediaPlayer == null) {
            preparePlayer();
            if (mediaPlayer == null) {
                return;
            }
        }
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion, the player is paused and rewound rather than released, so Play
                // can start it again without preparing.
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                seekBar.setProgress(0);
                currentTimeView.setText("00:00:00");
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        });
        updateProgress();
    }

    // Pause playing
    public void onPausePlaying(View v) {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public static void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void pausePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Splits seconds into hh:mm:ss. For example, 3725 becomes 1 h, 2 m and 5 s, giving "01:02:05".
     * 100 hours or more gives three hour digits.
     */
    private String formatTime(int s) {
        int h, m;
        h = s / 3600;
        s = s % 3600;
        m = s / 60;
        s = s % 60;
        return formatTwoDigits(h) + ":" + formatTwoDigits(m) + ":" + formatTwoDigits(s);
    }

    private String formatTwoDigits(int t) {
        if (t == 0) {
            return "00";
        }
        if (t / 10 == 0) {
            return "0" + t;
        }
        return String.valueOf(t);
    }

    // Delete audio file
    public void onDelete(View v) {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        // Playback stops while the delete confirmation is open. Cancel leaves it paused.
        pausePlayer();

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        } else {
                            Toast.makeText(MyMediaPlayer.this,
                                    getString(R.string.error_file_not_found), Toast.LENGTH_SHORT).show();
                        }

                        // Observers are notified even when the file was already gone, so any list
                        // showing it can refresh.
                        StatusNotifier.getInstance().publish(2);

                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_recording_text))
                .setMessage(getString(R.string.alert_text))
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton(getString(R.string.btn_delete), positiveListener)
                .setNegativeButton(getString(R.string.cancel), positiveListener);
        Dialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }
        alertDialog.show();
    }

    @Override
    public void onPause() {
        // Leaving the screen frees the player and resets the controls. The next Play re-prepares
        // from 00:00:00.
        if (mediaPlayer != null) {
            seekBar.setProgress(0);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            currentTimeView.setText("00:00:00");
            releasePlayer();
        }

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    private void loadAd() {
        try {
            adView = (AdView) findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

            AdListener adListener = new AdListener() {

                @Override
                public void onAdLoaded() {
                    // The ad view shows only after an ad has loaded. Load failures leave it as it
                    // was, and setup errors are only printed.
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            };

            adView.setAdListener(adListener);
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Uses a 32-bit window surface, so gradients draw without the banding of a 16-bit format.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }
}
