/*
 * Lists music file paths, showing only each file's name.
 */
package com.cysaza.banban.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysaza.banban.R;

import java.util.List;

public class MusicAdapter extends BaseAdapter {

	List<String> musicPaths;
	Context context;

	public MusicAdapter(Context context, List<String> musicPaths) {
		this.musicPaths = musicPaths;
		this.context = context;
	}

	@Override
	public int getCount() {

		return musicPaths.size();
	}

	@Override
	public Object getItem(int position) {

		return musicPaths.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is never reused.
		View view = View.inflate(context, R.layout.music_item, null);
		TextView textview = (TextView) view.findViewById(R.id.music_name);
		String path = musicPaths.get(position);
		// Keeps what follows the last slash, e.g. "/music/a.mp3" gives "a.mp3"; a path without a
		// slash gives -1 + 1 = 0, so the full path is shown.
		String temp = path.substring(path.lastIndexOf("/") + 1, path.length());
		textview.setText(temp);
		return view;
	}
}
