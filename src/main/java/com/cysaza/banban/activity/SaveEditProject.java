/*
 * Lets the user name and save the application's shared Project into the project folder. onCreate
 * shows either the name passed in for an opened project or a default "My Project" name numbered
 * past the existing files. The name row opens a dialog that changes that label, and the confirm
 * button runs saveProject with it. saveProject creates a file with that name and has the Project
 * save itself there with a thumbnail; if the name is taken, a dialog offers to delete the old copy
 * and retry.
 */
package com.cysaza.banban.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.media.cysaza.Project;
import com.cysaza.banban.R;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * 保存
 */
public class SaveEditProject extends Activity implements View.OnClickListener {
	public static final int DISMISS = 1;
	BanbanApp app;
	Project mProject;
	int width;
	int height;
	double duration;
	private TextView tveditproject;

	String projectName;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saveeditproject);
		// Thumbnail size in pixels, read from dimension resources and passed to getThumbnail.
		width = (int) getResources().getDimension(R.dimen.firstpic_width);
		height = (int) getResources().getDimension(R.dimen.firstpic_height);
		tveditproject = (TextView) findViewById(R.id.tveditproject);

		sp = getSharedPreferences("banban", MODE_PRIVATE);

		app = (BanbanApp) getApplication();
		mProject = app.getmProject();
		// True when the project was opened from disk: the passed name is then shown, and saving
		// removes the copy stored under the project's old name.
		isOpen = getIntent().getBooleanExtra("isOpenProject", false);
		String mName = getIntent().getStringExtra("mName");
		if (isOpen) {
			tveditproject.setText(mName);
		} else {
			File file = new File(StorageUtil.PROJECT_PATH);
			if (file != null) {
				if (!file.exists()) {
					file.mkdirs();
				}
				// listFiles returns null when the folder cannot be read; the default name then
				// stays "My Project1".
				File[] files = file.listFiles();
				if (files != null) {
					makeFileName(files);
				}
			}
			tveditproject.setText("My Project" + file_tail);
		}
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.llsaveproject).setOnClickListener(this);
		findViewById(R.id.iv_saveprojectok).setOnClickListener(this);

	}

	/**
	 * Number appended to the default name; it starts at 1 and is raised by makeFileName.
	 */
	int file_tail = 1;
	private boolean isOpen;

	/**
	 * 返回值： 保存成功：1， 失败：2， 当前文件名已存在：3
	 */

	private int saveProject() {
		projectName = tveditproject.getText().toString();

		File projectFolder = new File(StorageUtil.PROJECT_PATH);
		if (!projectFolder.exists()) {
			projectFolder.mkdir();
		}
		final File projectFile = new File(StorageUtil.PROJECT_PATH, projectName);

		// For a free name the file is created, the opened original (if any) is deleted, then the
		// project is saved; an IOException from any of these steps gives 2.
		if (!projectFile.exists()) {

			try {
				projectFile.createNewFile();
				// When an opened project is saved under a new name, the old copy is removed once
				// the new file is made.
				deleteOriginalProject();
				Bitmap thumb = mProject.getThumbnail(0d, width, height);
				mProject.saveProject(StorageUtil.PROJECT_PATH, projectName,
						thumb);
				// The thumbnail is recycled once saveProject returns, so saveProject must be done
				// with the bitmap by then.
				thumb.recycle();
				return 1;
			} catch (IOException e) {
				e.printStackTrace();
				return 2;
			}

		} else {// 用AlertDialog弹框提示当前文件已经存在，然后选择是否要将其替换
			// For a taken name the dialog is shown and 3 is returned at once, so the outcome
			// arrives later. Confirming deletes the file and its .info sibling, then calls
			// saveProject again, which now finds the name free.
			new AlertDialog.Builder(this,R.style.AlertTheme)
					.setTitle(R.string.notication_title_toast)
					.setMessage(R.string.this_project_has_exist)
					.setPositiveButton(R.string.determine,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									RecursionDeleteFile(projectFile);

									int saveResult = saveProject();
									if (saveResult == 1) {
										app.isSaveClicked = true;
										Toast.makeText(SaveEditProject.this,
												R.string.save_project_success,
												Toast.LENGTH_SHORT).show();
									} else if (saveResult == 2) {
										Toast.makeText(SaveEditProject.this,
												R.string.name_error,
												Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			return 3;
		}
	}

	/**
	 * Only for opened projects: deletes the file or folder under the project's previous name,
	 * along with its .info companion.
	 */
	private void deleteOriginalProject() {
		if (isOpen) {
			RecursionDeleteFile(new File(StorageUtil.PROJECT_PATH
					+ File.separator + mProject.mName));
		}
	}

	/**
	 * 生成一个默认的文件名
	 * 
	 * @param files
	 *            工程文件夹下的所有文件
	 */
	private void makeFileName(File[] files) {
		// Raises file_tail whenever any name contains "My Project" plus the current number, then
		// rescans from the start. For example, files My Project1 and My Project2 give 3.
		for (File temp : files) {
			if (temp != null) {
				if (temp.getName().contains("My Project" + file_tail)) {
					file_tail++;
					makeFileName(files);
					break;
				}
			}
		}
	}

	// 递归删除文件
	public void RecursionDeleteFile(File file) {
		// Deletes a file or a whole directory tree, and for each path also a sibling with .info
		// appended.
		if (file == null) {
			return;
		}
		if (file.isFile()) {
			file.delete();
		}
		// The .info companion is removed whether the path is a file or a directory.
		File projectInfo = new File(file.getAbsolutePath() + ".info");
		if (projectInfo.exists()) {
			projectInfo.delete();
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			// Children are deleted before the directory itself, since File.delete fails on a
			// non-empty directory.
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			file.delete();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.iv_saveprojectok:
			// 确定响应事件。

			if (tveditproject.getText().toString() == null
					|| "".equals(tveditproject.getText().toString())) {
				// Empty names are refused with a toast; result 3 needs no handling here because
				// the dialog deals with it.
				Toast.makeText(this, R.string.project_name_toast,
						Toast.LENGTH_LONG).show();
			} else {
				int saveResult = saveProject();
				if (saveResult == 1) {
					app.isSaveClicked = true;
					Toast.makeText(this, R.string.save_project_success,
							Toast.LENGTH_SHORT).show();
				} else if (saveResult == 2) {
					// On failure the name label is cleared so that the user enters another.
					tveditproject.setText("");
					Toast.makeText(this, R.string.name_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			break;
		case R.id.llsaveproject:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertTheme);
			View view = LayoutInflater.from(this).inflate(
					R.layout.layout_inputfilename, null);
			final EditText etfilename = (EditText) view
					.findViewById(R.id.etinputfilename);

			builder.setView(view);
			// The typed name only replaces the label when confirmed; nothing is saved until the ok
			// button is pressed.
			builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 设置工程名
					tveditproject.setText(etfilename.getText().toString());

				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
			break;

		default:
			break;
		}
	}

}
