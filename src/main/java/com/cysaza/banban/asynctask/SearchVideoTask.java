/*
 * Finds saved projects that already have an exported video and passes them to
 * MyWorkActivity.initVideoList. It lists StorageUtil.PROJECT_PATH on a background thread, takes
 * only regular files ending in ".info", strips that suffix to get the project name, and reads the
 * same metadata through FileUtil as the project scan. Projects whose video_path is empty or names
 * a missing file are dropped, so the list holds only videos that exist on disk. A progress dialog
 * is shown before the scan and closed when the result is delivered on the UI thread.
 */
package com.cysaza.banban.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.MyWorkActivity;
import com.cysaza.banban.bean.ProjectInfo;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchVideoTask extends AsyncTask<Void, Void, Void> {
	private MyWorkActivity mRefActivity;
	private ProgressDialog progressDialog;
	List<ProjectInfo> videoInfoList;

	public SearchVideoTask(MyWorkActivity activity) {
		this.mRefActivity = activity;
		videoInfoList = new ArrayList<ProjectInfo>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(mRefActivity,
				mRefActivity.getString(R.string.loading),
				mRefActivity.getString(R.string.wait_a_moment), true, true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		searchAllProject(StorageUtil.PROJECT_PATH);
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
				// Driven by the ".info" side file, not the project file, so a project without one
				// is never listed.
				if (f.isFile() && f.getAbsolutePath().endsWith(".info")) {
					String projectFileName = f.getName();
					ProjectInfo pInfo = extractVideoInfo(projectFileName);
					// extractVideoInfo gives null for projects without an existing video; those
					// are skipped, not added.
					if (pInfo != null) {
						videoInfoList.add(pInfo);
					}

				}
			}
		} else {
			return;
		}
	}

	private ProjectInfo extractVideoInfo(String infoFileName) {
		ProjectInfo projectInfo = null;
		// Cuts at the last dot, e.g. "My Project1.info" becomes "My Project1"; a name with more
		// dots keeps all but the final suffix.
		String projectFileName = infoFileName.substring(0,
				infoFileName.lastIndexOf("."));
		// All reads run before the video check, so they happen even for projects that are then
		// rejected.
		ArrayList<String> filePaths = FileUtil.getFilesFromProject(projectFileName, "urlist");
		String createTime = FileUtil.read(projectFileName + ".info", "create_time");
		String duration = FileUtil.read(projectFileName + ".info", "duration");
		String projectName = FileUtil.read(projectFileName + ".info", "project_name");
		String videoPath = FileUtil.read(projectFileName + ".info", "video_path");
		String youkuItemCode = FileUtil.read(projectFileName + ".info", "youku_itemcode");
		String tudouItemCode = FileUtil.read(projectFileName + ".info", "tudou_itemcode");

		String soundPath = FileUtil.getFilePathFromProject(projectFileName, "recording");
		String shPicPath = FileUtil.getFilePathFromProject(projectFileName, "text");
		String wzPicPath = FileUtil.getFilePathFromProject(projectFileName, "drawn");

		// TextUtils.isEmpty covers both null and ""; in that case, or when the path names no
		// existing file, null is returned and the entry is dropped.
		if (TextUtils.isEmpty(videoPath)) {
			return projectInfo;
		} else {
			File videoFile = new File(videoPath);
			if (!videoFile.exists()) {
				return projectInfo;// null
			}

		}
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

		return projectInfo;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		mRefActivity.initVideoList(videoInfoList);
	}

}
