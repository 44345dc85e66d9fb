/*
 * Loads one page of effect resources for EffectListActivity and passes it, with the sort type, to
 * initGridView. A progress dialog covers the fetch. doInBackground picks the ResAPI call: flag 1
 * uses the small-type listing with url and type; otherwise resType selects the ANIM, BORDER,
 * STICKER or WORD listing. Each call's exceptions are caught and replaced by an empty list.
 */
package com.cysaza.banban.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.EffectListActivity;
import com.cysaza.banban.api.ResAPI;
import com.cysaza.banban.bean.ResInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResInfoFetch extends AsyncTask<Void, Void, List<ResInfo>> {

    private EffectListActivity refAct;
    private ProgressDialog progressDialog;
    private int resType;
    private int sortType;
    private int page;
    private String url;
    /**
     * 1 selects the url-and-type listing. Any other value falls back to the resType switch, and
     * url and type are then ignored.
     */
    private int flag;
    private int type;

    public ResInfoFetch(EffectListActivity activity, int resType, int sortType, int page, String url, int flag, int type) {
        refAct = activity;
        this.resType = resType;
        this.sortType = sortType;
        this.page = page;
        this.url = url;
        this.flag = flag;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(refAct, refAct.getString(R.string.loading),
                refAct.getString(R.string.load_thumb_toast), true, true);
        // Cancelable with back but not by touching outside. Dismissing the dialog does not stop
        // the task, and onPostExecute still runs.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected List<ResInfo> doInBackground(Void... params) {
        // Starts empty so an unrecognised resType reaches the grid as an empty page rather than
        // null.
        List<ResInfo> resList = new ArrayList<>();

        if (flag == 1) {
            try {
                resList = ResAPI.getSmallTypeListByPage(sortType, page, url, type);
            } catch (Exception e) {
                e.printStackTrace();
                resList = Collections.emptyList();
            }
        } else {
            switch (resType) {
                case ResInfo.ANIM:
                    try {
                        resList = ResAPI.getAnimListByPage(sortType, page);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resList = Collections.emptyList();
                    }
                    break;
                case ResInfo.BORDER:
                    try {
                        resList = ResAPI.getBorderListByPage(sortType, page);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resList = Collections.emptyList();
                    }
                    break;
                case ResInfo.STICKER:
                    try {
                        resList = ResAPI.getStickerListByPage(sortType, page);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resList = Collections.emptyList();
                    }
                    break;
                case ResInfo.WORD:
                    try {
                        resList = ResAPI.getWordListByPage(sortType, page);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resList = Collections.emptyList();
                    }
                    break;
                default:
                    break;
            }
        }
        return resList;
    }

    @Override
    protected void onPostExecute(List<ResInfo> result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        // Reached only when a ResAPI call itself returns null, since exceptions and unknown types
        // already yield an empty list.
        if (result == null) {
            Toast.makeText(refAct, R.string.get_data_fail, Toast.LENGTH_LONG).show();
        } else {
            refAct.initGridView(sortType, result);
        }
    }
}
