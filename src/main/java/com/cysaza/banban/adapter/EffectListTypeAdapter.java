/*
 * Feeds effect category names into a list view, one row per EffectListType, reusing the row views
 * the list hands back.
 */
package com.cysaza.banban.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.bean.EffectListType;

import java.util.List;

/**
 * Effect categories by name. The list is null when the category reply could not be read, which
 * shows an empty list.
 */
public class EffectListTypeAdapter extends BaseAdapter {

	private List<EffectListType> list;
	private Context context;

	public EffectListTypeAdapter(List<EffectListType> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list view asks for items and views only at positions below this count, so a null
		// list never reaches getItem or getView.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its name text is set again, so any other
		// per-row state would carry over from the row's earlier position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.effect_type_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.effect_type_name);
		name.setText(list.get(position).getName());
		return convertView;
	}
}
