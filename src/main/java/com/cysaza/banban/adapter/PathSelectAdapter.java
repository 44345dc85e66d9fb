package com.cysaza.banban.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaza.banban.R;

import java.io.File;
import java.util.List;

/**
 * Rows of a folder browser. items holds the names shown, paths the matching paths; the names "b1"
 * and "b2" are the rows that go to the root and to the parent folder. Rows whose path is in
 * selectedPaths carry a check mark.
 */
public class PathSelectAdapter extends BaseAdapter
{
	private Context mContext;
	private List<String> items;
	private List<String> paths;
	private List<String> selectedPaths;

	public PathSelectAdapter(Context context, List<String> items, List<String> paths, List<String> selectedPaths)
	{
		mContext = context;
		this.items = items;
		this.paths = paths;
		this.selectedPaths = selectedPaths;
	}

	@Override
	public int getCount()
	{
		// items and paths must be the same length; the count follows items.
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return paths.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.path_select_item, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.path_name);
		ImageView ivSelected = (ImageView) convertView.findViewById(R.id.path_selected);
		String item = items.get(position);
		String path = paths.get(position);
		// The navigation names are tested before the folder test, so those rows show their labels
		// although their paths are folders.
		if (item.equals("b1"))
		{
			tvName.setText(R.string.path_to_root);
		}
		else if (item.equals("b2"))
		{
			tvName.setText(R.string.path_to_parent);
		}
		else if (new File(path).isDirectory())
		{
			// Folders end with the separator: "DCIM" shows as "DCIM/".
			tvName.setText(item + File.separator);
		}
		else
		{
			tvName.setText(item);
		}
		// Set in both cases, because a reused row may carry the mark of another path.
		ivSelected.setVisibility(selectedPaths.contains(path) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
