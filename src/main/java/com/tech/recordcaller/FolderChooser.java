package com.tech.recordcaller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortenia.adapters.FolderListAdapter;

/**
 * Lets the user walk the folders, starting in the "default_folder" extra, and returns the folder
 * it ends in as the "selected_folder" extra.
 */
public class FolderChooser extends AppCompatActivity {

	/** Read by FolderListAdapter to inflate its rows. */
	public LayoutInflater inflater;
	private FolderListAdapter adapter;
	private TextView currentFolderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		new RecordingUtils(this);
		RecordingUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_chooser);

		inflater = getLayoutInflater();
		adapter = new FolderListAdapter(this);
		String defaultFolder = getIntent().getStringExtra("default_folder");
		if (defaultFolder != null) {
			adapter.setCurrentPath(defaultFolder);
		}

		currentFolderView = (TextView) findViewById(R.id.current_folder);
		currentFolderView.setText(adapter.currentPath);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.selectItem(position);
				currentFolderView.setText(adapter.currentPath);
			}
		});
	}

	public void onSelectFolder(View v) {
		Intent result = new Intent();
		result.putExtra("selected_folder", adapter.currentPath);
		setResult(RESULT_OK, result);
		finish();
	}
}
