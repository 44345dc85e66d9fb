/*
 * Exports the project held by the application object to an MP4 file, optionally saving the project
 * first. onCreate takes the project and its layer manager from the application, restores the last
 * folder and checkbox state from shared preferences, and proposes "My Story" plus a number as the
 * name. Confirm runs saveProject, then startSaveVideo, which calls onBeforeExport and saveVideo.
 * saveVideo starts the export and posts VIDEO_SAVING to myHandler, which re-posts itself until
 * progress reaches 100, then writes the .info entries and opens SaveActivity. Pressing back during
 * an export stops it and deletes the partial files.
 */
package com.cysaza.banban.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.media.cysaza.Project;
import com.media.cysaza.VixLayerMgr;
import com.cysaza.banban.R;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.util.CommonHandler;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.StorageUtil;
import com.cysaza.banban.util.TransformTimeUtil;

import java.io.File;
import java.io.IOException;

public class SaveVideoActivity extends Activity implements View.OnClickListener {
	BanbanApp app;
	/**
	 * Duration of the project read right after startSave; currentProgress is position /
	 * totalProgress * 100, so position 45 of 60 gives 75.
	 */
	private double totalProgress;
	private double currentProgress;

	/**
	 * What myHandler handles: DISMISS starts the export after an overwrite is confirmed, and
	 * VIDEO_SAVING is one progress poll. FILE_RESULT_CODE is both a request code and a message
	 * code.
	 */
	public static final int DISMISS = 1;
	public static final int VIDEO_SAVING = 2;

	private LayoutInflater inflater;
	private LinearLayout llfilename;
	private LinearLayout llfilepath;
	private CheckBox cbsaveproject;
	private TextView tvvideopath;
	private TextView tvvideoname;

	private LinearLayout lldefinition;
	private TextView tvvideodifinition;
	private String videoName;
	private String fileName;
	private String currentString;
	private ProgressBar m_progressSaving;

	private String videoPath;

	/**
	 * clean_type and aspect are passed to startSave; file_tail is the number in the default name.
	 */
	int clean_type;
	int aspect = 0;
	int file_tail = 1;
	private boolean isChecked = true;
	private double duration = 0;

	SharedPreferences sp;

	private String projectName;

	private String mVideoName;
	/**
	 * False from startSaveVideo until the export completes; onBackPressed deletes files only while
	 * it is false.
	 */
	private boolean isShareEnabled = true;
	public static final int FILE_RESULT_CODE = 20;

	Project mProject;
	private VixLayerMgr mLayerMgr;
	int width;
	int height;
	private View btnConfirm;
	private String videoAbsolutePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savevideo);
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnConfirm = findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);

		// Thumbnail size used by saveProject.
		width = (int) getResources().getDimension(R.dimen.firstpic_width);
		height = (int) getResources().getDimension(R.dimen.firstpic_height);
		initViews();

		sp = getSharedPreferences("banban", Context.MODE_PRIVATE);
		app = (BanbanApp) getApplication();
		mProject = app.getmProject();
		this.duration = mProject.duration();
		mLayerMgr = mProject.getLayerMgr();

		// Matches the "standard" choice in the definition dialog, so exporting without opening
		// that dialog uses clean_type 1 and aspect 0.
		clean_type = 1;
		tvvideopath.setText(sp.getString("savePath",
				StorageUtil.SAVE_VIDEO_PATH));
		cbsaveproject.setChecked(sp.getBoolean("isProjectCheck", true));
		initData();

		// myHandler is registered as the main handler for other code to post to.
		CommonHandler.getInstance().setMainHandler(myHandler);
		// The default name is numbered against the default folder, even when the label shows a
		// folder restored from preferences.
		File file = new File(StorageUtil.SAVE_VIDEO_PATH);

		if (file != null) {
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] files = file.listFiles();
			if (files != null) {
				makeFileName(files);
			}
		}
		// With "My Story1.mp4" and "My Story2.mp4" present, file_tail ends at 3 and the label
		// reads "My Story3".
		tvvideoname.setText("My Story" + file_tail);

		initProgressBar();
	}

	private void initData() {
		Intent intent = getIntent();
		currentString = intent.getStringExtra("mId");
		projectName = intent.getStringExtra("mName");

		llfilename.setOnClickListener(this);
		llfilepath.setOnClickListener(this);
		lldefinition.setOnClickListener(this);
		cbsaveproject.setOnClickListener(this);
	}

	private void initViews() {
		llfilename = (LinearLayout) findViewById(R.id.llfilename);
		tvvideoname = (TextView) findViewById(R.id.tvvideoname);
		llfilepath = (LinearLayout) findViewById(R.id.llfilepath);
		tvvideopath = (TextView) findViewById(R.id.tvvideopath);
		cbsaveproject = (CheckBox) findViewById(R.id.cbsaveproject);

		lldefinition = (LinearLayout) findViewById(R.id.lldefinition);
		tvvideodifinition = (TextView) findViewById(R.id.tvvideodifinition);
	}

	private void initProgressBar() {
		m_progressSaving = (ProgressBar) findViewById(R.id.progressSaving);
		m_progressSaving.setVisibility(View.INVISIBLE);
	}

	// Increments file_tail until no existing file name contains the default name
	private void makeFileName(File[] files) {
		// Each match bumps the suffix and rescans the whole array, so file order does not matter;
		// break stops the outer scan after the recursive call. This is a substring test, so "My
		// Story12.mp4" also rules out suffix 1.
		for (File temp : files) {
			if (temp != null
					&& temp.getName().contains(
							"My Story" + file_tail)) {
				file_tail++;
				makeFileName(files);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with onBeforeExport in startSaveVideo, but runs even when no export was started.
		mLayerMgr.onExitExport();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnConfirm:
			// An empty name shows a toast, and nothing is saved or exported.
			if (tvvideoname.getText().toString() == null
					|| "".equals(tvvideoname.getText().toString())) {

				Toast.makeText(this, R.string.project_name_toast,
						Toast.LENGTH_LONG).show();
			} else if (cbsaveproject.isChecked()) {
				// 1 starts the export, 2 shows a name error, and 3 means saveProject has shown its
				// overwrite dialog; the export then starts from that dialog through DISMISS.
				int result = saveProject();
				if (result == 1) {
					app.isSaveClicked = true;
					Toast.makeText(SaveVideoActivity.this,
							R.string.save_project_success, Toast.LENGTH_SHORT)
							.show();
					startSaveVideo();

				} else if (result == 2) {
					Toast.makeText(this, R.string.name_error, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// save video only(file)
				startSaveVideo();
			}

			break;
		case R.id.llfilename:

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SaveVideoActivity.this, R.style.AlertTheme);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.layout_inputfilename, null);
			final EditText etname = (EditText) view
					.findViewById(R.id.etinputfilename);
			builder.setView(view);
			builder.setPositiveButton(R.string.determine,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The entered text replaces the name without checks; an empty entry is
							// rejected at confirm.
							tvvideoname.setText(etname.getText().toString());
						}
					});

			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
			break;
		case R.id.llfilepath:
			Intent intent = new Intent(this, FolderSelectActivity.class);
			// The chosen folder comes back in onActivityResult under FILE_RESULT_CODE.
			startActivityForResult(intent, FILE_RESULT_CODE);
			break;
		case R.id.cbsaveproject:
			// Saved so the next onCreate restores the box.
			sp.edit().putBoolean("isProjectCheck",
					cbsaveproject.isChecked()).commit();
			break;
		case R.id.lldefinition:

			AlertDialog.Builder definitionBuilder = new AlertDialog.Builder(
					SaveVideoActivity.this, R.style.AlertTheme);
			View viewdefinition = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.layout_dialog_definition, null);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final RadioButton rbcommon = (RadioButton) viewdefinition
					.findViewById(R.id.rbcommon);
			final RadioButton rbstandards = (RadioButton) viewdefinition
					.findViewById(R.id.rbstandards);
			final RadioButton rbfourthree = (RadioButton) viewdefinition
					.findViewById(R.id.rbfourthree);
			final RadioButton rbsixteennine = (RadioButton) viewdefinition
					.findViewById(R.id.rbsixteennine);
			definitionBuilder.setView(viewdefinition);
			definitionBuilder.setPositiveButton(R.string.determine,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Common maps to 0/0, standard to 1/0, 4:3 to 2/0 and 16:9 to 2/1
							// (clean_type/aspect); with no radio checked, both values stay
							// unchanged.
							if (rbcommon.isChecked()) {
								clean_type = 0;
								aspect = 0;
								tvvideodifinition
										.setText(R.string.quality_general);
								rbstandards.setChecked(false);
							} else if (rbstandards.isChecked()) {
								clean_type = 1;
								aspect = 0;
								tvvideodifinition
										.setText(R.string.quality_standard);
							} else if (rbfourthree.isChecked()) {
								clean_type = 2;
								aspect = 0;
								tvvideodifinition
										.setText(R.string.quality_high_four);
							} else if (rbsixteennine.isChecked()) {
								clean_type = 2;
								aspect = 1;
								tvvideodifinition
										.setText(R.string.quality_high_nine);
							}
						}
					});
			definitionBuilder.setNegativeButton(R.string.cancel, null);
			definitionBuilder.create().show();
			break;
		}
	}

	private void startSaveVideo() {
		// Read from the labels at export time and kept in fields, because the handler and
		// onBackPressed later rebuild the file path from videoPath and videoName.
		videoPath = tvvideopath.getText().toString();
		fileName = tvvideoname.getText().toString();
		videoName = fileName + ".mp4";

		File rootProject = new File(videoPath);
		if (!rootProject.exists())
			rootProject.mkdirs();
		// isShareEnabled is cleared here, before the export starts, so back during saveVideo
		// already triggers cleanup.
		mLayerMgr.onBeforeExport();
		isShareEnabled = false;
		saveVideo(videoPath);
	}

	// Returns 1 on success, 2 on I/O error, 3 when the project already exists
	private int saveProject() {
		// 3 is returned whenever the project exists; the overwrite then goes on asynchronously in
		// the dialog.
		int success = 3;
		// Replaces the "mName" extra with the displayed name, which the .info keys and the back
		// cleanup also use.
		projectName = tvvideoname.getText().toString();
		File projectFolder = new File(StorageUtil.PROJECT_PATH);
		if (!projectFolder.exists()) {
			// mkdir creates only the last folder level.
			projectFolder.mkdir();
		}
		final File projectFile = new File(StorageUtil.PROJECT_PATH, projectName);
		if (!projectFile.exists()) {
			try {
				// An empty file is created at the project path first, so a second save under the
				// same name takes the exists branch. The thumbnail is taken at position 0 at the
				// firstpic size and recycled after saving. An IOException from these steps gives
				// 2.
				projectFile.createNewFile();
				Bitmap thumb = mProject.getThumbnail(0, width, height);
				mProject.saveProject(StorageUtil.PROJECT_PATH, projectName,
						thumb);
				thumb.recycle();
				success = 1;
			} catch (IOException e) {
				success = 2;
				e.printStackTrace();
			}
		} else {
			new AlertDialog.Builder(SaveVideoActivity.this, R.style.AlertTheme)
					.setTitle(R.string.notication_title_toast)
					.setMessage(R.string.this_project_has_exist)
					.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes the existing project and its .info, then saves
									// again; that call normally finds no file and returns 1 or 2.
									// If the delete fails, the call finds the file and shows this
									// dialog again.
									dialog.dismiss();
									RecursionDeleteFile(projectFile);
									int result = saveProject();
									if (result == 1) {
										app.isSaveClicked = true;
										Toast.makeText(
												SaveVideoActivity.this,
												R.string.save_project_success,
												Toast.LENGTH_SHORT).show();
										// Posting DISMISS starts the export through myHandler.
										myHandler.sendEmptyMessage(DISMISS);
									} else {
										Toast.makeText(SaveVideoActivity.this,
												R.string.name_error,
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
		}
		return success;
	}

	/**
	 * Deletes a file or a directory tree depth-first, and for every path visited also deletes a
	 * sibling "<path>.info". Children go before their directory because File.delete fails on a
	 * non-empty directory.
	 */
	public void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		}
		File infoFile = new File(file.getAbsolutePath() + ".info");
		if (infoFile.exists()) {
			infoFile.delete();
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

	/**
	 * Created during construction, so it runs on the main thread's looper.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILE_RESULT_CODE:
				String savePath = (String) msg.obj;
				tvvideopath.setText(savePath);
				sp.edit().putString("savePath", savePath).commit();
				break;
			case DISMISS:
				startSaveVideo();
				break;
			case VIDEO_SAVING:
				// Each VIDEO_SAVING message polls once and re-posts immediately, so progress
				// polling keeps running on the main thread until 100.
				currentProgress = mProject.getCurrentPosNonIndex()
						/ totalProgress * 100;
				if (currentProgress >= 100) {
					// Waits on the main thread for the project to report stopped, at most 10 × 300
					// ms = 3 s, and goes on even if it has not stopped.
					int count = 10;
					while (!mProject.is_stopped() && count > 0) {
						try {
							Thread.sleep(300);
							count--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					myHandler.removeMessages(VIDEO_SAVING);
					// The export has read its overlay image; without a saved project it goes.
					if (!cbsaveproject.isChecked()) {
						deleteEditPns();
					}
					currentProgress = 100;
					m_progressSaving.setProgress(100);
					videoAbsolutePath = videoPath + File.separator +videoName;

					// Four key/value entries are written under "<projectName>.info", even when the
					// project itself was not saved; the duration value has a trailing space.
					FileUtil.put(projectName + ".info", "project_name",
							projectName);
					FileUtil.put(projectName + ".info", "video_path", videoPath
							+ File.separator + videoName);
					FileUtil.put(projectName + ".info", "duration", duration
							+ " ");
					FileUtil.put(projectName + ".info", "create_time",
							TransformTimeUtil.transformDate2String());

					// Unlocks the inputs that saveVideo disabled; isShareEnabled back to true
					// keeps back from deleting the finished video.
					llfilename.setEnabled(true);
					llfilepath.setEnabled(true);
					lldefinition.setEnabled(true);
					cbsaveproject.setEnabled(true);
					btnConfirm.setEnabled(true);

					isShareEnabled = true;
					m_progressSaving.setVisibility(View.INVISIBLE);

					Intent intent = new Intent(SaveVideoActivity.this,
							SaveActivity.class);
					intent.putExtra("videoPath", videoAbsolutePath);
					intent.putExtra("projectName", projectName);
					startActivity(intent);
				} else {
					m_progressSaving.setProgress((int) currentProgress);
					myHandler.sendEmptyMessage(VIDEO_SAVING);
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2000) {
			if (resultCode == RESULT_OK) {
				// The returned name is kept in mVideoName only when the result is OK and the extra
				// is present.
				String tempVideoName = data.getStringExtra("videoName");
				if (tempVideoName != null) {
					mVideoName = tempVideoName;
				}
			}
		} else if (requestCode == FILE_RESULT_CODE) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The "file" extra is posted as a FILE_RESULT_CODE message to CommonHandler's
					// video handler; myHandler's case for that code updates the label and the
					// "savePath" preference.
					CommonHandler
							.getInstance()
							.getVideoHandler()
							.obtainMessage(FILE_RESULT_CODE,
									bundle.getString("file")).sendToTarget();
				}
			}
		}
	}

	/**
	 * Removes only the file named "tsk_" + the "mId" extra + ".pns" from the temp folder; a
	 * missing folder makes listFiles return null and nothing happens.
	 */
	public void deleteEditPns() {
		File projectPath = new File(StorageUtil.TEMP_PATH);
		File[] files = projectPath.listFiles();
		if (files != null) {
			for (File tempFile : files) {
				// The layer manager writes the export image as "tsk_<id>.pns".
				if (("tsk_" + currentString + ".pns").equals(tempFile
						.getName())) {
					tempFile.delete();
				}
			}
		} else {
			return;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void saveVideo(String videoPath) {
		File videoFolder = new File(videoPath);
		if (!videoFolder.exists()) {
			videoFolder.mkdirs();
		}
		// If creating the target file fails, the error is only printed and startSave is still
		// called.
		File videoFile = new File(videoPath, videoName);
		if (!videoFile.exists()) {
			try {
				videoFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		m_progressSaving.setProgress(0);
		m_progressSaving.setVisibility(View.VISIBLE);
		// The inputs are locked so that name, folder, quality and the project box cannot change
		// while the export runs.
		llfilename.setEnabled(false);
		llfilepath.setEnabled(false);
		lldefinition.setEnabled(false);
		cbsaveproject.setEnabled(false);
		btnConfirm.setEnabled(false);

		mProject.startSave(videoFile.getAbsolutePath(), clean_type, aspect);
		// totalProgress is read after startSave, and the first VIDEO_SAVING message starts the
		// polling loop.
		totalProgress = mProject.duration();
		myHandler.sendEmptyMessage(VIDEO_SAVING);
	}

	@Override
	public void onBackPressed() {
		// Polling stops first, so the handler cannot finish the export after the cleanup below.
		if (myHandler.hasMessages(VIDEO_SAVING))
			myHandler.removeMessages(VIDEO_SAVING);
		if (!isShareEnabled) {
			mProject.stop();
			// The partial file is in the chosen folder.
			String videoFilePath = videoPath
					+ File.separator + videoName;
			File savedFile = new File(videoFilePath);
			if (savedFile.exists()) {
				savedFile.delete();
			}
			// The project files go only when this screen saved the project for this export (the
			// box is locked while exporting).
			File projectFile = new File(StorageUtil.PROJECT_PATH, projectName);
			if (cbsaveproject.isChecked() && projectFile.exists()) {
				projectFile.delete();
			}
			File projectInfo = new File(StorageUtil.PROJECT_PATH, projectName
					+ ".info");
			if (cbsaveproject.isChecked() && projectInfo.exists()) {
				projectInfo.delete();
			}
			File projectPic = new File(StorageUtil.PROJECT_PATH, projectName
					+ ".png");
			if (cbsaveproject.isChecked() && projectPic.exists()) {
				projectPic.delete();
			}
		}
		super.onBackPressed();
	}

}
