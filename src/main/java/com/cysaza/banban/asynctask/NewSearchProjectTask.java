/*
 * Builds the list of saved projects in one folder in the background and hands it to
 * MyProjectFragment. onPreExecute shows a progress dialog. doInBackground walks the folder's
 * direct children and turns each project file into a ProjectInfo filled from its companion .info
 * file. onPostExecute dismisses the dialog and passes the list on; AsyncTask runs it only after
 * the worker finishes, so the list is complete when read.
 */
package com.cysaza.banban.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cysaza.banban.R;
import com.cysaza.banban.bean.ProjectInfo;
import com.cysaza.banban.fragment.MyProjectFragment;
import com.cysaza.banban.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewSearchProjectTask extends AsyncTask<Void, Void, Void> {

    /**
     * Filled in doInBackground and handed over whole in onPostExecute. An absent or empty folder
     * leaves it empty, and the fragment still receives it.
     */
    List<ProjectInfo> projectInfoList;
    private MyProjectFragment mRefFragment;
    private ProgressDialog progressDialog;
    private String mProjectPath;

    private Context mContext;

    public NewSearchProjectTask(MyProjectFragment fragment, String path, Context context) {
        this.mRefFragment = fragment;
        this.mProjectPath = path;
        mContext = context;

        projectInfoList = new ArrayList<ProjectInfo>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(mContext, mRefFragment.getString(R.string.loading),
                mRefFragment.getString(R.string.wait_a_moment), true, true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        searchAllProject(mProjectPath);

        return null;
    }

    /**
     * Looks only at the folder's direct children, not subfolders, walking the listFiles result
     * from last to first. A null result from listFiles, as for an unreadable folder, ends the
     * scan.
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
                    // Files ending in .info or .png are not projects themselves: for children a,
                    // a.info and a.png, only a yields an entry.
                    if (f.getAbsolutePath().endsWith(".info")
                            || f.getAbsolutePath().endsWith(".png")) {
                        continue;
                    }

                    String projectFileName = f.getName();
                    ProjectInfo pInfo = extractProjectInfo(projectFileName);
                    projectInfoList.add(pInfo);
                }
            }
        }
    }

    /**
     * Receives the bare file name, not a path. Each field is read either by key from name.info or
     * from the project through FileUtil, then copied onto a new ProjectInfo. No value is checked,
     * so an entry is returned for every file passed in.
     */
    private ProjectInfo extractProjectInfo(String projectFileName) {

        ArrayList<String> filePaths = FileUtil.getFilesFromProject(projectFileName,
                "urlist");
        String createTime = FileUtil.read(
                projectFileName + ".info",
                "create_time");
        String duration = FileUtil
                .read(projectFileName + ".info", "duration");
        String projectName = FileUtil.read(
                projectFileName + ".info",
                "project_name");
        String videoPath = FileUtil.read(
                projectFileName + ".info",
                "video_path");
        String youkuItemCode = FileUtil.read(
                projectFileName + ".info",
                "youku_itemcode");
        String tudouItemCode = FileUtil.read(
                projectFileName + ".info",
                "tudou_itemcode");
        String soundPath = FileUtil.getFilePathFromProject(projectFileName,
                "recording");
        String shPicPath = FileUtil.getFilePathFromProject(projectFileName,
                "text");
        String wzPicPath = FileUtil.getFilePathFromProject(projectFileName,
                "drawn");
        ProjectInfo projectInfo = new ProjectInfo();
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
        return projectInfo;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The dialog was opened cancelable, so the user may already have hidden it; the list is
        // delivered either way.
        progressDialog.dismiss();
        mRefFragment.initProjectList(projectInfoList);
    }
}
