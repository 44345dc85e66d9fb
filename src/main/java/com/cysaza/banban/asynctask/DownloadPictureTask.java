package com.cysaza.banban.asynctask;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.cysaza.banban.R;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.util.DownloadUtil;

/**
 * Downloads one preview picture, shows it as the view background and records its local path.
 */
public class DownloadPictureTask extends AsyncTask<Void, Void, String> {

    private ResInfo resInfo;
    private ImageView imageView;
    private Context context;

    public DownloadPictureTask(Context context, ImageView imageView, ResInfo resInfo) {
        this.context = context;
        this.imageView = imageView;
        this.resInfo = resInfo;
    }

    @Override
    protected String doInBackground(Void... params) {

        return DownloadUtil.downloadPicture(resInfo);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // As with the GIF task, the view's tag is reassigned when a recycled cell is rebound, so a
        // late picture is shown only while the view still stands for this resource.
        if (result != null && !TextUtils.isEmpty(result)) {
            if (Long.valueOf(resInfo.id).equals(imageView.getTag(R.string.fileIndex))) {
                imageView.setBackgroundDrawable(new BitmapDrawable(result));
            }
            Log.i("EffectListGridViewAdapter", "insert into db " + result);
            DBService service = new DBService(context);
            // The path is stored so later loads can find the picture in the database instead of
            // downloading again.
            service.insertPicturePath(resInfo, result);
            service.close();
        }
    }
}
