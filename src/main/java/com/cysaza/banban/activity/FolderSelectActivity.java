package com.cysaza.banban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.adapter.PathSelectAdapter;
import com.cysaza.banban.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder browser from external storage. The chosen folder returns result code 2 with extra
 * "file". Started with extra "isMusic", it lists music files too, and tapping one returns result
 * code 3 with extra "musicFileName" (its full path).
 */
public class FolderSelectActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int RESULT_FOLDER = 2;
	private static final int RESULT_MUSIC = 3;

	/**
	 * The root is fixed when the activity is made; the "b1" row always leads back to it.
	 */
	private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String curPath;
	private boolean isMusic;
	private List<String> items;
	private List<String> paths;
	private ListView lvFolders;
	private TextView tvPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_select);

		isMusic = getIntent().getBooleanExtra("isMusic", false);

		tvPath = (TextView) findViewById(R.id.folder_path);
		lvFolders = (ListView) findViewById(R.id.folder_list);
		lvFolders.setOnItemClickListener(this);
		findViewById(R.id.folder_back).setOnClickListener(this);
		findViewById(R.id.folder_choose).setOnClickListener(this);

		showFolder(rootPath);
	}

	/**
	 * Lists the folder's visible sub-folders (and music files when picking music) by name, after
	 * the rows that go to the root ("b1") and to the parent ("b2") when below the root.
	 */
	private void showFolder(String folderPath) {
		curPath = folderPath;
		tvPath.setText(folderPath);
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		// At the root neither navigation row is added, so the list starts with its contents.
		if (!folderPath.equals(rootPath)) {
			items.add("b1");
			paths.add(rootPath);
			items.add("b2");
			// For a folder directly below the root the parent is the root, so both rows lead to
			// the same place.
			paths.add(new File(folderPath).getParent());
		}
		// listFiles gives null when the folder cannot be read; the list then holds only the
		// navigation rows.
		File[] files = new File(folderPath).listFiles();
		if (files != null) {
			// File sorts by path, on Android case-sensitively: "Music" comes before "alarms".
			Arrays.sort(files);
			for (File file : files) {
				if (!file.isHidden() && (file.isDirectory() || (isMusic && FileUtil.isMusic(file)))) {
					items.add(file.getName());
					paths.add(file.getPath());
				}
			}
		}
		// No row carries a check mark here.
		lvFolders.setAdapter(new PathSelectAdapter(this, items, paths, new ArrayList<String>()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// items and paths are filled in step, so a position indexes both.
		File file = new File(paths.get(position));
		if (file.isDirectory()) {
			showFolder(file.getPath());
		} else {
			Intent data = new Intent();
			data.putExtra("musicFileName", file.getPath());
			setResult(RESULT_MUSIC, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.folder_back:
			finish();
			break;
		case R.id.folder_choose:
			Intent data = new Intent();
			// The folder shown is returned, not a tapped row.
			data.putExtra("file", curPath);
			setResult(RESULT_FOLDER, data);
			finish();
			break;
		default:
			break;
		}
	}
}
