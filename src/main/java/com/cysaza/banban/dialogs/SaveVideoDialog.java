/*
 * Dialog that collects the output name, target folder, quality and aspect for exporting the edited
 * video, and can first save the project under the same name. The chosen folder and the
 * save-project checkbox are kept in the "banban" SharedPreferences. The dialog's Handler is given
 * to CommonHandler, and its FILE_RESULT_CODE case shows and stores a new folder path.
 * startSaveVideo starts the export by launching SaveActivity with the settings as extras. When the
 * name is already taken, the overwrite prompt saves the project and posts DISMISS, and the handler
 * then starts the export and closes the dialog.
 */
package com.cysaza.banban.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.media.cysaza.Project;
import com.cysaza.banban.R;
import com.cysaza.banban.activity.FolderSelectActivity;
import com.cysaza.banban.activity.SaveActivity;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.CommonHandler;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * 保存视频的dialog
 * 
 */
public class SaveVideoDialog extends Dialog implements View.OnClickListener {
	FiveEditActivity fiveEditActivity;
	BanbanApp app;
	EditText video_name_edit;
	TextView save_path_textview;
	CheckBox save_project_check;
	Project mProject;
	String projectName;
	/**
	 * Passed through to SaveActivity and used to pick the temporary ".pns" files that
	 * deleteEditPns removes.
	 */
	String currentString;
	int width;
	int height;
	/**
	 * Sent to SaveActivity: 0 general, 1 standard (set in onCreate), 2 for both high options.
	 */
	int clean_type;// 清晰度类型
	int aspect = 0; // 宽高比(0--4：3/1--16：9)
	int file_tail = 1;// 用于重命名视频的
	SharedPreferences sp;

	public static final int DISMISS = 1;
	/**
	 * Serves both as the request code for FolderSelectActivity and as the message code that
	 * carries the chosen path.
	 */
	public static final int FILE_RESULT_CODE = 20;

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS:
				// Reached after the overwrite prompt saved the project; the export starts only
				// then, since saveProject had returned 3 earlier.
				startSaveVideo();
				dismiss();
				break;

			case FILE_RESULT_CODE:
				String savePath = (String) msg.obj;
				save_path_textview.setText(savePath);

				// commit writes at once, so the folder is shown the next time the dialog opens.
				sp.edit().putString("savePath", savePath).commit();
				break;
			}
		}
	};

	public SaveVideoDialog(FiveEditActivity fiveEditActivity, String currentString,
			String projectName) {
		super(fiveEditActivity, R.style.DialogTheme);
		this.fiveEditActivity = fiveEditActivity;
		this.currentString = currentString;
		this.projectName = projectName;
		width = (int) fiveEditActivity.getResources().getDimension(
				R.dimen.firstpic_width);
		height = (int) fiveEditActivity.getResources().getDimension(
				R.dimen.firstpic_height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_save_video_dialog);
		setCanceledOnTouchOutside(false);

		sp = fiveEditActivity.getSharedPreferences("banban", Context.MODE_PRIVATE);
		app = (BanbanApp) fiveEditActivity.getApplication();
		mProject = app.getmProject();
		clean_type = 1;
		video_name_edit = (EditText) findViewById(R.id.video_name_edit);
		save_path_textview = (TextView) findViewById(R.id.save_path_textview);
		save_project_check = (CheckBox) findViewById(R.id.save_project_check);

		save_path_textview.setText(sp.getString("savePath",
				StorageUtil.SAVE_VIDEO_PATH));
		// Defaults are the configured video folder and saving the project switched on.
		save_project_check.setChecked(sp.getBoolean("isProjectCheck", true));

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.save_path_btn).setOnClickListener(this);
		findViewById(R.id.save_project_check).setOnClickListener(this);
		findViewById(R.id.general_clean).setOnClickListener(this);
		findViewById(R.id.standard_clean).setOnClickListener(this);
		findViewById(R.id.high_clean_four).setOnClickListener(this);
		findViewById(R.id.high_clean_nine).setOnClickListener(this);

		// Makes this dialog's handler the one stored in CommonHandler, so messages sent through it
		// reach handleMessage.
		CommonHandler.getInstance().setMainHandler(myHandler);
		File file = new File(StorageUtil.SAVE_VIDEO_PATH);
		if (file != null) {
			if (!file.exists())
				file.mkdirs();
			File[] files = file.listFiles();
			if (files != null) {
				makeFileName(files);
			}
		}
		// Uses the same scheme as the project dialog: the first "My StoryN" that no entry name in
		// SAVE_VIDEO_PATH contains.
		video_name_edit.setText("My Story" + file_tail);
	}

	private void makeFileName(File[] files) {
		for (File temp : files) {
			if (temp != null
					&& temp.getName().contains("My Story" + file_tail)) {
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
			if (video_name_edit.getText().toString() == null
					|| "".equals(video_name_edit.getText().toString())) {
				Toast.makeText(fiveEditActivity, R.string.project_name_toast,
						Toast.LENGTH_LONG).show();
			} else {
				if (save_project_check.isChecked()) {
					// 1 exports at once, 2 reports an error and keeps the dialog open, 3 leaves
					// the rest to the overwrite prompt, whose success posts DISMISS.
					int saveResult = saveProject();
					if (saveResult == 1) {
						app.isSaveClicked = true;
						Toast.makeText(fiveEditActivity,
								R.string.save_project_success,
								Toast.LENGTH_SHORT).show();
						startSaveVideo();

						dismiss();
					} else if (saveResult == 2) {
						Toast.makeText(fiveEditActivity, R.string.name_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// 输出视频，并删除临时目录下的pns文件
					startSaveVideo();
					// Runs only in this branch; when the project is saved, the temporary files are
					// kept.
					deleteEditPns();
					dismiss();
				}
			}
			break;

		case R.id.save_path_btn:
			// 选择文件夹
			Intent intent = new Intent(fiveEditActivity,
					FolderSelectActivity.class);
			// The dialog does not receive the activity result itself; it handles a path only in
			// the handler's FILE_RESULT_CODE case.
			fiveEditActivity.startActivityForResult(intent, FILE_RESULT_CODE);
			break;

		case R.id.save_project_check:
			// Stores the new state at once, so the choice persists even if the dialog is then
			// cancelled.
			sp.edit().putBoolean("isProjectCheck",
					save_project_check.isChecked()).commit();
			break;

		case R.id.general_clean:
			clean_type = 0;
			aspect = 0;
			break;

		case R.id.standard_clean:
			clean_type = 1;
			aspect = 0;
			break;

		case R.id.high_clean_four:
			clean_type = 2;
			aspect = 0;
			break;

		// The only option that sets aspect to 1 (16:9); every other quality option resets it to 0.
		case R.id.high_clean_nine:
			clean_type = 2;
			aspect = 1;
			break;
		default:
			break;
		}

	}

	/**
	 * 开启视频输出界面
	 */
	private void startSaveVideo() {
		fiveEditActivity.stop();

		// Reads the name field again, replacing the projectName given to the constructor, so the
		// projectName and fileName extras hold the same text.
		projectName = video_name_edit.getText().toString();
		Intent intent = new Intent(fiveEditActivity, SaveActivity.class);
		intent.putExtra("projectName", projectName);
		intent.putExtra("currentString", currentString);
		intent.putExtra("fileName", video_name_edit.getText().toString());
		// TextView.getText returns a CharSequence, so the extra is stored as one, not as a String.
		intent.putExtra("videoPath", save_path_textview.getText());
		intent.putExtra("clean_type", clean_type);
		intent.putExtra("aspect", aspect);
		// The result goes back to FiveEditActivity under request code 2000.
		fiveEditActivity.startActivityForResult(intent, 2000);
	}

	/**
	 * 删除临时目录下的pns文件
	 */
	public void deleteEditPns() {
		File projectPath = new File(StorageUtil.TEMP_PATH);
		File[] files = projectPath.listFiles();
		if (files != null) {
			for (File tempFile : files) {
				// Tests whether the expected name contains the file's name: with currentString
				// "3", files "wz_3.pns" and "sh_3.pns" match, and so would any file whose whole
				// name is a piece of either.
				if (("wz_" + currentString + ".pns").contains(tempFile
						.getName())
						|| ("sh_" + currentString + ".pns").contains(tempFile
								.getName())) {
					tempFile.delete();
				}
			}
		}
	}

	/**
	 * 保存工程
	 * 
	 */
	private int saveProject() {
		// Uses the same result codes as SaveProjectDialog.saveProject, but seekToOriginal is not
		// called and an opened project saved under a new name keeps its old copy.
		projectName = video_name_edit.getText().toString();
		File projectFolder = new File(StorageUtil.PROJECT_PATH);
		if (!projectFolder.exists()) {
			projectFolder.mkdir();
		}
		final File projectFile = new File(StorageUtil.PROJECT_PATH,
				projectName);
		int result;
		if (!projectFile.exists()) {
			try {
				projectFile.createNewFile();
				Bitmap thumb = mProject.getThumbnail(0, width, height);
				mProject.saveProject(StorageUtil.PROJECT_PATH, projectName,
						thumb);
				thumb.recycle();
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
									RecursionDeleteFile(projectFile);
									if (saveProject() == 1) {
										app.isSaveClicked = true;
										Toast.makeText(fiveEditActivity,
												R.string.save_project_success,
												Toast.LENGTH_SHORT).show();
										// Export and dismissal run through the handler instead of
										// being called here.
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
			result = 3;
		}
		return result;
	}

	/**
	 * Same deletion as in SaveProjectDialog but without a null check, so file must not be null.
	 */
	public void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		}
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
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			file.delete();
		}

	}
}
