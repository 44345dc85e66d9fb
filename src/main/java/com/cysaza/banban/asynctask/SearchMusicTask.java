/*
 * Finds music files for FiveEditActivity by walking one root folder: StorageUtil.MUSIC_ROOT_PATH,
 * or a path given to the second constructor. A progress dialog shows while doInBackground
 * searches. onPostExecute dismisses it and hands the collected paths to generateMusicAdapter.
 */
package com.cysaza.banban.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cysaza.banban.R;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchMusicTask extends AsyncTask<Void, Void, Void> {


    List<String> filePathList;
    private FiveEditActivity fiveEditActivity;
    private ProgressDialog progressDialog;

    /**
     * Holds the single root chosen by either constructor; doInBackground scans each entry in turn.
     */
    String[] musicPath;



    public SearchMusicTask(FiveEditActivity fiveEditActivity) {
        this.fiveEditActivity = fiveEditActivity;
        filePathList = new ArrayList<String>();
        musicPath = new String[]{StorageUtil.MUSIC_ROOT_PATH};
    }

    public SearchMusicTask(FiveEditActivity fiveEditActivity, String music_path) {
        this.fiveEditActivity = fiveEditActivity;
        filePathList = new ArrayList<String>();
        musicPath = new String[]{music_path};
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(fiveEditActivity, fiveEditActivity.getString(R.string.searching),
                fiveEditActivity.getString(R.string.wait_a_moment), true, true);
    }

    @Override
    protected Void doInBackground(Void... params) {

        for (String sPath : musicPath) {
            searchAllFile(sPath);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        progressDialog.dismiss();

        if (filePathList != null) {
            fiveEditActivity.generateMusicAdapter(filePathList);
        }
    }

    /**
     * Recursive depth-first walk that, unlike the picture and video search, descends into every
     * folder, hidden ones included. A missing root or a null listFiles result returns without
     * adding anything. Duplicate paths are skipped by a linear contains check.
     */
    private void searchAllFile(String parent) {
        File file = new File(parent);
        if (file == null || !file.exists())
            return;

        File[] childsFile = file.listFiles();
        if (childsFile == null) {
            return;
        }

        for (int i = 0; i < childsFile.length; i++) {
            if (childsFile[i] != null) {
                File f = childsFile[i];
                if (f.isFile()) {
                    if (FileUtil.isMusic(f)
                            && !filePathList.contains(f.getAbsolutePath())) {
                        filePathList.add(f.getAbsolutePath());
                    }
                }
                if (f.isDirectory()) {
                    searchAllFile(f.getAbsolutePath());
                }
            }
        }
    }

}
