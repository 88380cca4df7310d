package com.tech.recordcaller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.tortenia.adapters.ContactItem2;
import com.tortenia.adapters.RecordingsAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Every recording with a check box; the checked ones are deleted after confirming.
 */
public class DeleteRecordings extends AppCompatActivity {

	public ArrayList<ContactItem2> recordings;
	public RecordingsAdapter adapter;
	private ListView listView;
	private Button deleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		new RecordingUtils(this);
		RecordingUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_recordings);

		listView = (ListView) findViewById(R.id.listView);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		loadRecordings();
	}

	private void loadRecordings() {
		recordings = new ArrayList<ContactItem2>();
		File[] files = new File(RecordingUtils.recordingPath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (RecordingUtils.isRecordingFile(file)) {
					int icon = file.getName().toUpperCase().contains("INCOMING")
							? R.drawable.action_incoming : R.drawable.action_outgoing;
					recordings.add(new ContactItem2(ContextCompat.getDrawable(this, icon), file.getName(), file.getPath(), false));
				}
			}
		}
		adapter = new RecordingsAdapter(this, recordings);
		listView.setAdapter(adapter);
		onSelectionChanged();
	}

	/** Called by RecordingsAdapter whenever a check box changes. */
	public void onSelectionChanged() {
		deleteButton.setText(getString(R.string.btn_delete) + ": " + checkedRecordings().size());
	}

	private ArrayList<ContactItem2> checkedRecordings() {
		ArrayList<ContactItem2> checked = new ArrayList<ContactItem2>();
		for (ContactItem2 item : recordings) {
			if (item.isFlagged()) {
				checked.add(item);
			}
		}
		return checked;
	}

	public void onDeleteRecordings(View v) {
		final ArrayList<ContactItem2> checked = checkedRecordings();
		if (checked.isEmpty()) {
			Toast.makeText(this, getString(R.string.select_recording_to_delete), Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.delete_recording_text))
				.setMessage(getString(R.string.alert_text))
				.setIcon(android.R.drawable.ic_delete)
				.setPositiveButton(getString(R.string.btn_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (ContactItem2 item : checked) {
							new File(item.getCallTime()).delete();
						}
						StatusNotifier.getInstance().publish(Integer.valueOf(2));
						loadRecordings();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null)
				.show();
	}
}
