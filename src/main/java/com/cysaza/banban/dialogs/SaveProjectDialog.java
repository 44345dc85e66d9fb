/*
 * Dialog that names and writes the app's current Project into StorageUtil.PROJECT_PATH. onCreate
 * fills the name field with the opened project's name, or with the first free "My ProjectN" found
 * by makeFileName. On OK, saveProject returns 1 when the project was written, 2 when creating the
 * file threw IOException, and 3 when the name is taken. In that last case a confirmation dialog
 * takes over: it deletes the existing project through RecursionDeleteFile and calls saveProject
 * again. A successful save sets app.isSaveClicked and closes the dialog.
 */
package com.cysaza.banban.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.media.cysaza.Project;
import com.cysaza.banban.R;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.IOException;

//保存工程的dialog
public class SaveProjectDialog extends Dialog implements View.OnClickListener {
	FiveEditActivity fiveEditActivity;
	EditText project_name_edit;
	String projectName;
	/**
	 * Starts at 1 and is raised by makeFileName until no existing entry name contains "My Project"
	 * followed by it.
	 */
	int file_tail = 1;// 用于重命名工程的
	BanbanApp app;
	Project mProject;
	int width;
	int height;
	public static final int DISMISS = 1;

	/**
	 * Built on the looper of the thread that creates the dialog; the overwrite path uses it to
	 * post DISMISS and close the dialog.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS:
				dismiss();
				break;
			}
		}
	};

	public SaveProjectDialog(FiveEditActivity fiveEditActivity) {
		super(fiveEditActivity, R.style.DialogTheme);
		this.fiveEditActivity = fiveEditActivity;
		// Pixel sizes from dimension resources, truncated to int, for the thumbnail stored with
		// the project.
		width = (int) fiveEditActivity.getResources().getDimension(
				R.dimen.firstpic_width);
		height = (int) fiveEditActivity.getResources().getDimension(
				R.dimen.firstpic_height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_save_project_dialog);
		setCanceledOnTouchOutside(false);

		app = (BanbanApp) fiveEditActivity.getApplication();
		mProject = app.getmProject();

		project_name_edit = (EditText) findViewById(R.id.project_name_edit);
		
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		// An opened project keeps its own name as the default, so pressing OK without changes goes
		// through the overwrite prompt.
		if (fiveEditActivity.isOpenProject()) {
			project_name_edit.setText(mProject.mName);
		} else {
			File file = new File(StorageUtil.PROJECT_PATH);
			// The folder is created if absent; listFiles returns null if it still is not a
			// readable directory, and the default stays "My Project1".
			if (file != null) {
				if (!file.exists())
					file.mkdirs();
				File[] files = file.listFiles();
				if (files != null) {
					makeFileName(files);
				}
			}
			project_name_edit.setText("My Project" + file_tail);
		}
	}

	private void makeFileName(File[] files) {
		// Matches with contains, not equals, and rescans after each increment; e.g. with only "My
		// Project12" present, tail 1 matches, tail becomes 2, and the rescan finds nothing, giving
		// "My Project2".
		for (File temp : files) {
			if (temp != null
					&& temp.getName().contains("My Project" + file_tail)) {
				file_tail++;
				makeFileName(files);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;

		case R.id.btn_ok:
			// Only an empty name is refused; a result of 3 leaves this dialog open because the
			// overwrite prompt finishes the save.
			if (project_name_edit.getText().toString() == null
					|| "".equals(project_name_edit.getText().toString())) {
				Toast.makeText(fiveEditActivity, R.string.project_name_toast,
						Toast.LENGTH_LONG).show();
			} else {
				int saveResult = saveProject();
				if (saveResult == 1) {
					app.isSaveClicked = true;
					Toast.makeText(fiveEditActivity,
							R.string.save_project_success, Toast.LENGTH_SHORT)
							.show();
					dismiss();
				} else if (saveResult == 2) {
					// After an IOException the name is cleared so another one must be typed.
					project_name_edit.setText("");
					Toast.makeText(fiveEditActivity, R.string.name_error,
							Toast.LENGTH_SHORT).show();
				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * 保存工程
	 * 
	 */
	private int saveProject() {
		fiveEditActivity.seekToOriginal();
		projectName = project_name_edit.getText().toString();

		File projectFolder = new File(StorageUtil.PROJECT_PATH);
		if (!projectFolder.exists()) {
			projectFolder.mkdir();

		}
		final File projectFile = new File(StorageUtil.PROJECT_PATH,
				projectName);
		int result;
		// createNewFile reserves the name before mProject.saveProject writes under the same folder
		// and name; the thumbnail, taken at index 0 at the firstpic size, is recycled once saved.
		if (!projectFile.exists()) {
			try {
				projectFile.createNewFile();
				Bitmap thumb = mProject.getThumbnail(0, width, height);
				mProject.saveProject(StorageUtil.PROJECT_PATH, projectName,
						thumb);
				thumb.recycle();
				// When an opened project is saved under a new name, the old project and its
				// ".info" file are removed once the new one is written, so this acts as a rename,
				// not a copy.
				deleteOriginalProject();
				result = 1;
			} catch (IOException e) {
				e.printStackTrace();
				result = 2;
			}
		} else {
			// 提示用户是否覆盖该同名的工程
			new AlertDialog.Builder(fiveEditActivity)
					.setTitle(R.string.notication_title_toast)
					.setMessage(R.string.this_project_has_exist)
					.setPositiveButton(R.string.determine,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The existing project is deleted first, so the recursive
									// saveProject() call takes the not-exists branch. Success is
									// shown only when that call saved.
									RecursionDeleteFile(projectFile);
									if (saveProject() == 1) {
										app.isSaveClicked = true;
										Toast.makeText(fiveEditActivity,
												R.string.save_project_success,
												Toast.LENGTH_SHORT).show();
										dismiss();
										myHandler.sendEmptyMessage(DISMISS);
									} else {
										Toast.makeText(fiveEditActivity,
												R.string.name_error,
												Toast.LENGTH_SHORT).show();
									}

								}
							})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			// 3 means the outcome is decided later by the confirmation dialog, not by this call.
			result = 3;
		}
		return result;
	}

	/**
	 * 删除原来的工程以及.info文件
	 */
	private void deleteOriginalProject() {
		// Runs only for an opened project whose name was changed; saving under the same name
		// deletes nothing here.
		if (fiveEditActivity.isOpenProject() && !projectName.equals(mProject.mName)) {
			RecursionDeleteFile(new File(StorageUtil.PROJECT_PATH
					+ File.separator + mProject.mName));
		}
	}

	/**
	 * Deletes a file or a whole folder tree and, for the given entry and every child, a sibling
	 * named with ".info" appended; e.g. "P" removes P and P.info. Null is ignored and failed
	 * deletes are not reported.
	 */
	public void RecursionDeleteFile(File file) {
		if (file == null) {
			return;
		}
		if (file.isFile()) {
			file.delete();
		}

		File projectInfo = new File(file.getAbsolutePath() + ".info");
		if (projectInfo.exists()) {
			projectInfo.delete();
		}
		// Children go first because File.delete removes only empty directories.
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			file.delete();
		}

	}
}
