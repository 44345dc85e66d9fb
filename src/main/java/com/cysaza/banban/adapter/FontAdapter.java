/*
 * Lists font file paths, showing only each file's name.
 */
package com.cysaza.banban.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysaza.banban.R;

import java.util.List;

public class FontAdapter extends BaseAdapter {

	List<String> fontPaths;
	Context context;

	public FontAdapter(Context context, List<String> fontPaths) {
		this.fontPaths = fontPaths;
		this.context = context;
	}

	@Override
	public int getCount() {

		return fontPaths.size();
	}

	@Override
	public Object getItem(int position) {

		return fontPaths.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates a new row on every call and ignores convertView, so no state carries from one
		// position to another.
		View view = View.inflate(context, R.layout.font_item, null);
		TextView textview = (TextView) view.findViewById(R.id.font_name);
		String path = fontPaths.get(position);
		// Keeps the text after the last slash, e.g. "/fonts/a.ttf" gives "a.ttf"; with no slash,
		// lastIndexOf gives -1, the start is 0 and the whole path is shown.
		String temp = path.substring(path.lastIndexOf("/") + 1, path.length());
		textview.setText(temp);
		return view;
	}
}
