package com.tech.recordcaller;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tortenia.adapters.CallLogAdapter;
import com.tortenia.adapters.ContactGroup;
import com.tortenia.adapters.ContactItem2;
import com.tortenia.adapters.GroupedContactAdapter;
import com.tortenia.adapters.MenuAdapter;
import com.tortenia.adapters.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * The start screen: every recording, newest first, as a flat list or grouped by day, with a search
 * field over both and the menu that leads to the other screens.
 */
public class Main extends AppCompatActivity implements Observer {

	public ListView listView;
	public ExpandableListView byDateListView;
	public CallLogAdapter adapter;
	public GroupedContactAdapter groupedAdapter;
	private EditText searchField;
	private RecordingUtils helper;
	private String fileName;
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		helper = new RecordingUtils(this);
		RecordingUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		RecordingUtils.applyLocale(this);
		setContentView(R.layout.main);

		listView = (ListView) findViewById(R.id.listView);
		byDateListView = (ExpandableListView) findViewById(R.id.byDateListView);
		searchField = (EditText) findViewById(R.id.search);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactItem2 item = (ContactItem2) adapter.getItem(position);
				helper.showMainOptionsDialog(Main.this, item.getCallTime());
			}
		});
		byDateListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ContactItem2 item = (ContactItem2) groupedAdapter.getChild(groupPosition, childPosition);
				helper.showMainOptionsDialog(Main.this, item.getCallTime());
				return true;
			}
		});
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search();
			}
		});

		loadRecordings();
		StatusNotifier.getInstance().addObserver(this);

		if (RecordingUtils.prefs.getBoolean("recorderStatus", true)) {
			CallRecorderService.sendStartCommand(this, 0);
		}
	}

	/**
	 * Rebuilds both lists from the recording folder, newest first, and applies the current search.
	 */
	public void loadRecordings() {
		File folder = new File(RecordingUtils.recordingPath);
		File[] files = folder.listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});

		ArrayList<ContactItem2> items = new ArrayList<ContactItem2>();
		LinkedHashMap<String, ArrayList<ContactItem2>> days = new LinkedHashMap<String, ArrayList<ContactItem2>>();
		for (File file : files) {
			if (RecordingUtils.isRecordingFile(file)) {
				items.add(new ContactItem2(file.getPath()));
				String day = helper.getFileDateLong(file.getPath());
				if (!days.containsKey(day)) {
					days.put(day, new ArrayList<ContactItem2>());
				}
				days.get(day).add(new ContactItem2(file.getPath(), file.getName(), false));
			}
		}
		ArrayList<ContactGroup> groups = new ArrayList<ContactGroup>();
		for (String day : days.keySet()) {
			groups.add(new ContactGroup(day, days.get(day)));
		}

		adapter = new CallLogAdapter(this, items);
		listView.setAdapter(adapter);
		groupedAdapter = new GroupedContactAdapter(this, groups);
		byDateListView.setAdapter(groupedAdapter);
		search();
	}

	private void search() {
		String text = searchField.getText().toString();
		adapter.getFilter().filter(text);
		groupedAdapter.filter(text);
		for (int i = 0; i < groupedAdapter.getGroupCount(); i++) {
			byDateListView.expandGroup(i);
		}
	}

	/**
	 * Called from the options dialog: the folder is picked in FolderChooser and the copy is made
	 * in onActivityResult.
	 */
	public void saveRecording(String sourceFilePath, String fileName) {
		this.fileName = fileName;
		this.filePath = sourceFilePath;
		RecordingUtils.openFolderChooser(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && data != null) {
			RecordingUtils.copyToFolder(this, data.getStringExtra("selected_folder"), filePath, fileName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.string.menu, Menu.NONE, R.string.menu)
				.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == R.string.menu) {
			showMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Row 0 switches the recorder; the others open a screen or a dialog, in the order of the switch
	 * below.
	 */
	public void showMenu() {
		boolean recorderOn = RecordingUtils.prefs.getBoolean("recorderStatus", true);
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		items.add(new MenuItem(getString(R.string.menu_recorder), null, recorderOn));
		items.add(new MenuItem(getString(R.string.record_contact_dialog_text), icon(R.drawable.ic_recording), false));
		items.add(new MenuItem(getString(R.string.ignore_context_dialog_text), icon(R.drawable.ic_action_mute), false));
		items.add(new MenuItem(getString(R.string.delete_recording_text), icon(R.drawable.ic_delete), false));
		items.add(new MenuItem(getString(R.string.select_theme), null, false));
		items.add(new MenuItem(getString(R.string.locale), null, false));
		items.add(new MenuItem(getString(R.string.menu_switch_list), icon(R.drawable.ic_history), false));

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.menu))
				.setAdapter(new MenuAdapter(this, items), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						onMenuItem(which);
					}
				})
				.show();
	}

	private Drawable icon(int id) {
		return ContextCompat.getDrawable(this, id);
	}

	private void onMenuItem(int position) {
		switch (position) {
			case 0:
				boolean recorderOn = !RecordingUtils.prefs.getBoolean("recorderStatus", true);
				RecordingUtils.prefsEditor.putBoolean("recorderStatus", recorderOn).commit();
				if (recorderOn) {
					CallRecorderService.sendStartCommand(this, 0);
				}
				break;
			case 1:
				startActivity(new Intent(this, RecordOnlyContactsActivity.class));
				break;
			case 2:
				startActivity(new Intent(this, IgnoreContactsActivity.class));
				break;
			case 3:
				startActivity(new Intent(this, DeleteRecordings.class));
				break;
			case 4:
				RecordingUtils.showThemeDialog(this);
				break;
			case 5:
				RecordingUtils.showLocaleDialog(this, false);
				break;
			case 6:
				boolean byDate = listView.getVisibility() == View.VISIBLE;
				listView.setVisibility(byDate ? View.GONE : View.VISIBLE);
				byDateListView.setVisibility(byDate ? View.VISIBLE : View.GONE);
				break;
		}
	}

	/**
	 * 2: a recording was added or deleted elsewhere; 3: the language changed.
	 */
	@Override
	public void update(Observable o, final Object arg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch ((Integer) arg) {
					case 2:
						loadRecordings();
						break;
					case 3:
						setTitle(R.string.app_name);
						searchField.setHint(R.string.search_hint);
						invalidateOptionsMenu();
						RecordingUtils.showTranslateRequest(Main.this);
						break;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (PreferenceHelper.isExitPromptEnabled(this)) {
			helper.showExitDialog(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		StatusNotifier.getInstance().deleteObserver(this);
		super.onDestroy();
	}
}
