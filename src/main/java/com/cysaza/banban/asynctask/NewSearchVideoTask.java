/*
 * Collects the saved projects whose metadata names an existing video file and hands them to
 * MyVideoFragment. A progress dialog opens before the work and doInBackground scans
 * StorageUtil.PROJECT_PATH. onPostExecute closes the dialog and delivers videoInfoList. Entries
 * are found through their .info files rather than the project files themselves, and a project is
 * dropped when its recorded video path is empty or missing on disk.
 */
package com.cysaza.banban.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cysaza.banban.R;
import com.cysaza.banban.bean.ProjectInfo;
import com.cysaza.banban.fragment.MyVideoFragment;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewSearchVideoTask extends AsyncTask<Void, Void, Void> {

    List<ProjectInfo> videoInfoList;
    private MyVideoFragment mRefFragment;
    private ProgressDialog progressDialog;

    private Context mContext;

    public NewSearchVideoTask(MyVideoFragment fragment, Context context) {
        this.mRefFragment = fragment;
        mContext = context;

        videoInfoList = new ArrayList<ProjectInfo>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(mContext, mRefFragment.getString(R.string.loading),
                mRefFragment.getString(R.string.wait_a_moment), true, true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        searchAllProject(StorageUtil.PROJECT_PATH);

        return null;
    }

    /**
     * Scans only the folder's direct children, from the last listFiles entry to the first. A null
     * listFiles result or an empty folder leaves the list empty.
     */
    private void searchAllProject(String parentPath) {
        File file = new File(parentPath);
        if (file.exists()) {
            File[] childsFile = file.listFiles();

            if (childsFile == null || childsFile.length == 0) {
                return;
            }

            for (int i = childsFile.length - 1; i >= 0; i--) {
                File f = childsFile[i];

                if (f.isFile()) {
                    // The .info file is the trigger here, so each project is visited once through
                    // its metadata whatever other files it has.
                    if (f.getAbsolutePath().endsWith(".info")) {
                        String projectFileName = f.getName();
                        ProjectInfo pInfo = extractVideoInfo(projectFileName);
                        if (pInfo != null)
                            videoInfoList.add(pInfo);
                    }
                }
            }
        }
    }

    private ProjectInfo extractVideoInfo(String infoFileName) {
        // The name ends in .info, so it always has a dot: clip1.info gives clip1, the base name
        // used for every lookup below.
        String projectFileName = infoFileName.substring(0, infoFileName.lastIndexOf("."));
        Log.i("projectName", projectFileName);
        ArrayList<String> filePaths = FileUtil.getFilesFromProject(projectFileName,
                "urlist");
        String createTime = FileUtil.read(projectFileName + ".info",
                "create_time");
        String duration = FileUtil.read(projectFileName + ".info", "duration");
        String projectName = FileUtil.read(projectFileName + ".info",
                "project_name");
        String videoPath = FileUtil.read(projectFileName + ".info", "video_path");
        String youkuItemCode = FileUtil.read(projectFileName + ".info",
                "youku_itemcode");
        String tudouItemCode = FileUtil.read(projectFileName + ".info",
                "tudou_itemcode");
        String soundPath = FileUtil.getFilePathFromProject(projectFileName,
                "recording");
        String shPicPath = FileUtil.getFilePathFromProject(projectFileName,
                "text");
        String wzPicPath = FileUtil.getFilePathFromProject(projectFileName,
                "drawn");

        // Stays null, and the caller skips the project, when video_path is null, empty or names a
        // missing file. All the reads above still happen first.
        ProjectInfo projectInfo = null;

        if (!TextUtils.isEmpty(videoPath)) {
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                projectInfo = new ProjectInfo();
                projectInfo.setName(projectName);
                projectInfo.setDuration(duration);
                projectInfo.setCreateTime(createTime);
                projectInfo.setProjectFilePaths(filePaths);
                projectInfo.setSoundPath(soundPath);
                projectInfo.setShPicPath(shPicPath);
                projectInfo.setWzPicPath(wzPicPath);
                projectInfo.setVideoPath(videoPath);
                projectInfo.setYoukuItemCode(youkuItemCode);
                projectInfo.setTudouItemCode(tudouItemCode);
            }
        }
        return projectInfo;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // videoInfoList is complete here because onPostExecute runs on the UI thread only after
        // doInBackground returns.
        progressDialog.dismiss();
        mRefFragment.initVideoList(videoInfoList);
    }
}
