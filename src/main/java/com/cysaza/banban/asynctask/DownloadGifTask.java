/*
 * Downloads the GIF for one resource off the UI thread. Back on the UI thread, it shows the GIF
 * and stores its local path through DBService, but only while the view's fileIndex tag still
 * equals the resource id.
 */
package com.cysaza.banban.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cysaza.banban.R;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.ui.MyGifView;
import com.cysaza.banban.util.DownloadUtil;

public class DownloadGifTask extends AsyncTask<Void, Void, String> {

    private ResInfo resInfo;
    private MyGifView gifView;
    private Context context;

    public DownloadGifTask(Context context, MyGifView gifView, ResInfo resInfo) {
        this.context = context;
        this.gifView = gifView;
        this.resInfo = resInfo;
    }

    @Override
    protected String doInBackground(Void... params) {
        return DownloadUtil.downloadGif(resInfo);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The tag is reassigned when the view is rebound to another resource. A late result is
        // then dropped, and its path is not stored either.
        long resId = (Long) gifView.getTag(R.string.fileIndex);

        if (result != null && !TextUtils.isEmpty(result) && resId == resInfo.id) {
            gifView.setGifPath(result);
            DBService service = new DBService(context);
            service.insertGifPath(resInfo, result);
            service.close();
        }
    }
}
