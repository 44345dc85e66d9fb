/*
 * Fetches a JSON array from the URL passed as the first execute argument and turns each element's
 * name and url into an EffectListType. On the UI thread it then binds the list to the ListView
 * through an EffectListTypeAdapter and passes it to the context. That context must implement
 * effectListTypeListener, or the constructor's cast fails.
 */
package com.cysaza.banban.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.cysaza.banban.adapter.EffectListTypeAdapter;
import com.cysaza.banban.bean.EffectListType;
import com.cysaza.banban.listener.effectListTypeListener;
import com.cysaza.banban.util.SyncHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynceffectListTypeTask extends AsyncTask<String, Void, List<EffectListType>> {
	
	private List<EffectListType> list;
	private EffectListType listType;
	
	private Context mContext;
	private ListView mListView;
	private effectListTypeListener mListener;
	public AsynceffectListTypeTask(Context context , ListView lv) {
		this.mContext = context;
		this.mListView = lv;
		this.mListener = (effectListTypeListener) context;
	}
	
	@Override
	protected List<EffectListType> doInBackground(String... params) {
		String json = SyncHttp.getJson(params[0], "get");
		System.out.println("--json->>"+json);
		try {
			// On a parse error, elements read before it stay in the list; if the array itself does
			// not parse, list stays null and null is passed on.
			JSONArray jsonArray = new JSONArray(json);
			list = new ArrayList<EffectListType>();
			for (int i = 0; i < jsonArray.length(); i++) {
				 listType = new EffectListType();
				JSONObject object = jsonArray.getJSONObject(i);
				String name = object.getString("name");
				String url = object.getString("url");
				listType.setName(name);
				listType.setUrl(url);
				list.add(listType); 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<EffectListType> result) {
		super.onPostExecute(result);
		System.out.println("--result->>"+result);
		EffectListTypeAdapter adapter = new EffectListTypeAdapter(result, mContext);
		mListView.setAdapter(adapter);
		mListener.getListType(result);
	}
}
