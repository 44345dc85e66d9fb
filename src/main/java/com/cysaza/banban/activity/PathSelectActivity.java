/*
 * Full-screen dialog for browsing external storage and toggling pictures and videos in a selection
 * list it shares with ImportFileActivity. getFileDir builds two parallel lists for one directory,
 * display names and full paths, and hands them to a new PathSelectAdapter together with the
 * selection. Tapping a directory opens it, and tapping a picture or video toggles its path and
 * notifies the activity.
 */
package com.cysaza.banban.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.adapter.PathSelectAdapter;
import com.cysaza.banban.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathSelectActivity extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private List<String> items = null;
	private List<String> paths = null;
	/**
	 * The constructor replaces this with the caller's list, so every toggle changes that same list
	 * object, which the adapter also holds.
	 */
	private List<String> selectedPaths = new ArrayList<String>();
	private ListView mListView;
	private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String showPath;
	private String curPath = "/";
	private TextView mPath;

	private ImportFileActivity refActivity;

	public PathSelectActivity(ImportFileActivity context, Object fileSelected)
	{
		super(context,R.style.FullDialogTheme);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		refActivity = context;
		selectedPaths = (List<String>) fileSelected;
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fileselect);
		mPath = (TextView) findViewById(R.id.mPath);
		findViewById(R.id.btnBack).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.file_list);
		mListView.setOnItemClickListener(this);
		getFileDir(rootPath);
	}

	private void getFileDir(String filePath)
	{
		// The label strips the storage root: the root itself shows as /, and root/DCIM shows as
		// /DCIM.
		if(filePath.equals(rootPath))
			showPath = filePath.replace(rootPath,"/");
		else
			showPath = filePath.replace(rootPath,"");
		mPath.setText(showPath);
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		File f = new File(filePath);
		File[] files = f.listFiles();

		// Below the root, two fixed entries at positions 0 and 1 lead to the root and to the
		// parent folder; items and paths are always appended together so their positions match.
		if (!filePath.equals(rootPath))
		{
			items.add("b1");
			paths.add(rootPath);
			items.add("b2");
			paths.add(f.getParent());
		}

		// listFiles returns null for an unreadable folder, which then shows only the navigation
		// entries.
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				File file = files[i];
				if (!file.isHidden())
				{
					items.add(file.getName());
					paths.add(file.getPath());
				}
			}
		}

		pathAdapter = new PathSelectAdapter(refActivity, items, paths, selectedPaths);

		mListView.setAdapter(pathAdapter);
	}

	PathSelectAdapter pathAdapter;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnBack:
				dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String selectPath = paths.get(position);
		File file = new File(selectPath);
		if (file.isDirectory())
		{
			curPath = selectPath;
			getFileDir(selectPath);
		}
		else if (FileUtil.isPicture(file) || FileUtil.isVideo(file))
		{
			// A selected path is removed and an unselected one is added; the list is redrawn
			// before the activity is told.
			if (selectedPaths.contains(selectPath))
				selectedPaths.remove(selectPath);
			else
				selectedPaths.add(selectPath);
			pathAdapter.notifyDataSetChanged();
			refActivity.updateSelectViewFromDialog(selectPath);
		}
	}

}
