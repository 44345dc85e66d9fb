/*
 * Lists the sub-categories of one effect type and opens a paged effect list for the one picked.
 * The type extra, 1 to 4, chooses the request URL; any other value leaves it null.
 * AsynceffectListTypeTask is run with that URL and the list view. Item clicks do nothing until
 * getListType is called, which installs a handler that rebuilds the chosen item's URL and starts
 * EffectListActivity with it.
 */
package com.cysaza.banban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.asynctask.AsynceffectListTypeTask;
import com.cysaza.banban.bean.EffectListType;
import com.cysaza.banban.listener.effectListTypeListener;

import java.util.List;

public class EfferListTypeActivity extends Activity implements
		View.OnClickListener, effectListTypeListener {

	private ListView lv_effecttype;
	private TextView titleView;

	private String url = null;
	private int type;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_moretypeeffect);

		lv_effecttype = (ListView) findViewById(R.id.lv_effecttype);
		titleView = (TextView) findViewById(R.id.effecttype_title);

		Intent intent = getIntent();

		type = intent.getIntExtra("type", 0);
		title = intent.getStringExtra("title");

		// Each type has its own fixed query. type comes from EffectListActivity's type extra and
		// defaults to 0, which matches no case.
		switch (type) {
		case 1:
			url = "http://www.effects-host.example/banbancate1.php?act=info&fodder=19&language=1&auth=YOUR_AUTH_TOKEN";
			break;

		case 2:
			url = "http://www.effects-host.example/banbancate1.php?act=info&fodder=18&language=1&auth=YOUR_AUTH_TOKEN";
			break;

		case 3:
			url = "http://www.effects-host.example/banbancate1.php?act=info&fodder=27&language=1&auth=YOUR_AUTH_TOKEN";
			break;

		case 4:
			url = "http://www.effects-host.example/banbancate1.php?act=info&fodder=94&language=1&auth=YOUR_AUTH_TOKEN";
			break;
		}

		new AsynceffectListTypeTask(this, lv_effecttype)
				.execute(new String[] { url });

		titleView.setText(title);

		addListen();

	}

	private void addListen() {
		findViewById(R.id.backtype).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backtype:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void getListType(List<EffectListType> result) {
		lv_effecttype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				EffectListType listtype = (EffectListType) parent
						.getItemAtPosition(position);
				String url = listtype.getUrl();
				String name = listtype.getName();

				Intent intent = new Intent(EfferListTypeActivity.this,
						EffectListActivity.class);

				// Example: a=x&ren=1&page=1&b=y becomes a=x&b=y& with a trailing separator left
				// on. Only exact pieces are dropped, so page=10 is kept.
				String[] pieces = url.split("&");
				String subString = "";
				String realUrl = "";

				// Drop the ranking and page parameters; the list screen adds its own
				for (int j = 0; j < pieces.length; j++) {
					subString = pieces[j];
					if (subString.equals("ren=1") || subString.equals("page=1")) {

					} else
						realUrl += (subString + "&");
				}
				// EffectListActivity passes flag 1 and this shortened URL to every ResInfoFetch it
				// starts, and shows name as its title.
				intent.putExtra("flag", 1);
				intent.putExtra("effectTitle", name);
				intent.putExtra("url", realUrl);
				intent.putExtra("type", type);
				// If an EffectListActivity is already in this task, the activities above it are
				// closed instead of a new one being stacked on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

}
