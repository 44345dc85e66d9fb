/*
 * Scans a folder on a background thread and builds one ProjectInfo for each regular file that does
 * not end in ".info" or ".png", then gives the list to MyWorkActivity.initProjectList.
 * onPreExecute shows a progress dialog, doInBackground fills projectInfoList, and onPostExecute
 * closes the dialog and delivers the list on the UI thread. Each entry's fields come through
 * FileUtil, from the matching ".info" file and from the project's stored parts, looked up by the
 * bare file name.
 */
package com.cysaza.banban.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.MyWorkActivity;
import com.cysaza.banban.bean.ProjectInfo;
import com.cysaza.banban.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchProjectTask extends AsyncTask<Void, Void, Void> {
	private MyWorkActivity mRefActivity;
	private String mProjectPath;
	private ProgressDialog progressDialog;
	/**
	 * Filled only in doInBackground and read only in onPostExecute, which AsyncTask runs after the
	 * background work ends; it stays empty when the folder is missing or holds no matching files.
	 */
	List<ProjectInfo> projectInfoList;

	public SearchProjectTask(MyWorkActivity activity, String projectPath) {
		this.mRefActivity = activity;
		this.mProjectPath = projectPath;
		projectInfoList = new ArrayList<ProjectInfo>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is cancelable, so Back can close it, but the scan keeps running and
		// onPostExecute still delivers the list.
		progressDialog = ProgressDialog.show(mRefActivity,
				mRefActivity.getString(R.string.loading),
				mRefActivity.getString(R.string.wait_a_moment), true, true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		searchAllProject(mProjectPath);
		return null;
	}

	private void searchAllProject(String parentPath) {
		File file = new File(parentPath);
		if (file.exists()) {
			File[] childsFile = file.listFiles();
			if (childsFile == null || childsFile.length == 0) {
				return;
			}
			// 倒序遍历文件列表
			for (int i = childsFile.length - 1; i >= 0; i--) {
				File f = childsFile[i];
				// Skips folders and the ".info"/".png" side files, so a project "A" stored with
				// "A.info" and "A.png" gives one entry; the loop reverses whatever order listFiles
				// returned, which the platform does not fix.
				if (f.isFile() && !f.getAbsolutePath().endsWith(".info")
						&& !f.getAbsolutePath().endsWith(".png")) {
					String projectFileName = f.getName();
					ProjectInfo pInfo = extractProjectInfo(projectFileName);
					projectInfoList.add(pInfo);
				}
			}
		} else {
			return;
		}
	}

	private ProjectInfo extractProjectInfo(String projectFileName) {

		// Only the file name, not its full path, is passed on; every ".info" field is fetched with
		// its own FileUtil.read call.
		ArrayList<String> filePaths = FileUtil.getFilesFromProject(
				projectFileName, "urlist");
		String createTime = FileUtil.read(projectFileName + ".info",
				"create_time");
		String duration = FileUtil.read(projectFileName + ".info",
				"duration");
		String projectName = FileUtil.read(projectFileName + ".info",
				"project_name");
		String videoPath = FileUtil.read(projectFileName + ".info",
				"video_path");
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

		// No field is checked, so each listed file yields an entry whatever the reads returned.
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
		progressDialog.dismiss();
		mRefActivity.initProjectList(projectInfoList);
	}
}
