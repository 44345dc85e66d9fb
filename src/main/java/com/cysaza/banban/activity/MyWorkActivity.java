/*
 * Shows the user's saved editing projects and exported videos as two switchable lists, plays a
 * chosen project in an OpenGL view, and runs the save, share and delete flows for list entries.
 * The shared Project and Profile come from the application object and drive an SFConsumer renderer
 * attached to the play view; onResume starts the preview and onPause stops playback and closes
 * rendering. Background search tasks are started on creation, on tab switch and on return from
 * editing, and the lists are refreshed through a Handler message after their data is replaced. The
 * save dialog, the folder picker result and onClick share the fields curProjectInfo, tvSavePath,
 * clean_type and aspect, so the dialog must be shown before its OK button can read them.
 */
package com.cysaza.banban.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.media.cysaza.MyGLSurfaceView;
import com.media.cysaza.Project;
import com.media.cysaza.SFConsumer;
import com.cysaza.banban.R;
import com.cysaza.banban.adapter.ProjectListAdapter;
import com.cysaza.banban.adapter.VideoListAdapter;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.asynctask.SearchProjectTask;
import com.cysaza.banban.asynctask.SearchVideoTask;
import com.cysaza.banban.bean.ProjectInfo;
import com.cysaza.banban.ui.RotateImageView;
import com.cysaza.banban.util.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.garvavo.Profile;

public class MyWorkActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	/**
	 * Renderer bound to playView in initViews. It receives the preview in onResume and
	 * playProject, is closed in onPause and is deleted in onDestroy.
	 */
	private SFConsumer mConsumerSurfv;
	/**
	 * Obtained from the application object, not created here, so opening or playing a project
	 * changes state that other screens holding the same object can see.
	 */
	public Project mProject;

	//我的视频或工程的切换
	RadioButton rbProject, rbVideo;

	//显示工程列表或视频列表
	ListView lvMyProject, lvMyVideo;

	ProjectListAdapter projectAdapter;
	VideoListAdapter videoAdapter;

	/**
	 * Activity-owned copies that back the adapters. They are filled by initProjectList and
	 * initVideoList and trimmed by the delete dialogs.
	 */
	List<ProjectInfo> mProjectList = new ArrayList<ProjectInfo>();
	List<ProjectInfo> mVideoList = new ArrayList<ProjectInfo>();
	LayoutInflater mInflater;
	/**
	 * Values for type, recording which list is visible.
	 */
	final int PROJECT = 1;
	final int VIDEO = 2;
	/**
	 * Handler message codes, each naming which adapter to notify.
	 */
	final int REFRESH_PROJECT = 100;
	final int REFRESH_VIDEO = 101;
	/**
	 * Starts as PROJECT, so on a fresh start onCreate takes the project-search branch.
	 * onCheckedChanged keeps it in step with the radio buttons.
	 */
	int type = PROJECT;	
	/**
	 * Set by shareCurrentVideo and then read by the save dialog and the OK branch of onClick. It
	 * must be assigned before either one runs.
	 */
	ProjectInfo curProjectInfo;

	RotateImageView rivConvert;
	RotateImageView rivSetting;
	RotateImageView rivShare;
	RotateImageView rivSave;
	BanbanApp mApp;

	SharedPreferences sp;

	/**
	 * Despite the names, both hold wall-clock milliseconds from System.currentTimeMillis, taken in
	 * onResume and onStop.
	 */
	long startSec, endSec;
	int clean_type = 1; // 0:普通修复 １:标准修复 2:高级修复

	TextView tvFileName, tvCreateTime, tvDuration,tvSavePath;
	RelativeLayout relativePlayArea;
	MyGLSurfaceView playView;
	private Profile mProfile;
	Dialog dialog;
	
	/**
	 * Set to true by playCallBack when the renderer reports event code 1.
	 */
	boolean isPlayFinished;
	
	//保存质量及比例(4:3 vs. 16:9)
	int aspect = 0;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_project);

		// The same "banban" preferences file also supplies the save path and the share-target flag
		// further down.
		sp = getSharedPreferences("banban", MODE_PRIVATE);

		mInflater = LayoutInflater.from(this);
		initViews();

		projectAdapter = new ProjectListAdapter(this);
		videoAdapter = new VideoListAdapter(this);

		// Only one list is searched at startup. The other list is loaded later by
		// onCheckedChanged, and only when it is still empty.
		if(type == PROJECT){
			SearchProjectTask task = new SearchProjectTask(this, StorageUtil.PROJECT_PATH);
			task.execute();
		}else{
			SearchVideoTask task = new SearchVideoTask(this);
			task.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		super.onPause();
		// Stops playback only if it is still running before the renderer is closed and the GL view
		// is paused. onResume undoes these steps by resuming the view and restarting the preview.
		if (!mProject.is_stopped())
			mProject.stop();		
		mConsumerSurfv.closeRender();
 		playView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startSec = System.currentTimeMillis();
		playView.onResume();		
		// The preview reattaches to the same consumer on each resume, so the renderer created in
		// initViews has to exist by then.
		mProject.startPreview(mConsumerSurfv);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(videoAdapter!=null)
			videoAdapter.releaseRes();

		endSec = System.currentTimeMillis(); 
		// Adds this visit's length to the stored total. For example, a stored 5000 ms and a visit
		// from 1000 to 4000 saves 5000 + 4000 - 1000 = 8000. When nothing is stored, the default
		// -1 is what gets added.
		long oldDuration = sp.getLong("duration", -1);
		sp.edit().putLong("duration", endSec + oldDuration - startSec).commit();
	}

	/**
	 * Request code checked in onActivityResult. When it comes back, both lists are searched again.
	 */
	public static final int FIVE_EDIT_RESULT_CODE = 30;
	private void initViews(){
		rivConvert = (RotateImageView) findViewById(R.id.riv_convert);
		rivConvert.setOnClickListener(this);

		rivSetting = (RotateImageView) findViewById(R.id.riv_setting);
		rivSetting.setOnClickListener(this);

		rivShare = (RotateImageView)findViewById(R.id.riv_share);
		rivShare.setOnClickListener(this);

		rivSave = (RotateImageView)findViewById(R.id.riv_save);
		rivSave.setOnClickListener(this);

		rbProject = ((RadioButton)findViewById(R.id.rb_project));
		rbVideo = (RadioButton)findViewById(R.id.rb_video);
		rbProject.setOnCheckedChangeListener(this);
		rbVideo.setOnCheckedChangeListener(this);

		findViewById(R.id.close_playview).setOnClickListener(this);

		lvMyProject = (ListView)findViewById(R.id.my_project);		
		lvMyVideo = (ListView)findViewById(R.id.my_video);
	
		relativePlayArea = (RelativeLayout)findViewById(R.id.relative_play_area);
		playView = (MyGLSurfaceView)findViewById(R.id.playview);
		mApp = (BanbanApp)getApplication();
		mProfile = mApp.getmProfile();		
		mProject = mApp.getmProject();
		
		
		// The consumer needs playView and mProfile, so it is built only after both are looked up.
		// setRenderer must come before setRenderMode, and RENDERMODE_WHEN_DIRTY draws only on
		// request, not continuously.
		mConsumerSurfv = new SFConsumer(playView, playCallBack, mProfile);
		playView.setRenderer(mConsumerSurfv);
		playView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);		
	}

	private SFConsumer.Callback playCallBack = new SFConsumer.Callback(){
		@Override
		public void onNotify(int event, int info1, int info2) {
			// Any other event code is ignored.
			if(event == 1)
				isPlayFinished = true;
			
		}		
	};	

	//异步打开工程并播放
	public void playProject(String pName){
		// Makes the play area visible again, since close_playview hides it. The open itself is
		// asynchronous, and its outcome arrives in openAsyncImpl.
		if(relativePlayArea.getVisibility() == View.GONE){
			relativePlayArea.setVisibility(View.VISIBLE);
		}

		mProject.openProjectAsync(StorageUtil.PROJECT_PATH, pName, openAsyncImpl);
	}

	/**
	 * Callbacks for openProjectAsync. Both success paths restart the preview on mConsumerSurfv,
	 * and only a project open also starts playback. Both failure callbacks do nothing, so a failed
	 * open leaves the play area visible with nothing new shown.
	 */
	private Project.IOpenResult openAsyncImpl = new Project.IOpenResult(){

		@Override
		public void openFileSuccess() {
			mProject.startPreview(mConsumerSurfv);
		}

		@Override
		public void openFileFailure() {
			
		}

		@Override
		public void openProjectSuccess() {
			 mProject.startPreview(mConsumerSurfv);
			 mProject.play(); 
		}

		@Override
		public void openProjectFailure(int errCode) {
			
		}
		
	};
	
	/**
	 * A Toast shows on both null and empty input, but only null returns early. An empty result
	 * still falls through and empties the list.
	 */
	public void initProjectList(List<ProjectInfo> projectList){
		if(projectList == null || projectList.size() == 0)
			Toast.makeText(this, R.string.no_project_toast, Toast.LENGTH_SHORT).show();

		if(projectList == null)
			return;

		// The entries are replaced on every refresh.
		mProjectList.clear();
		mProjectList.addAll(projectList);
		projectAdapter.setProjectList(mProjectList);
		lvMyProject.setAdapter(projectAdapter);
		
		// The adapter is refreshed through a message delayed by 100 ms, not right away. The video
		// path below posts with a 0 ms delay, which still waits its turn in the main-thread queue.
		Message msg = myHandler.obtainMessage(REFRESH_PROJECT);
		myHandler.sendMessageDelayed(msg, 100);
	}

	public void initVideoList(List<ProjectInfo> videoList){
		if(videoList == null || videoList.size() == 0)
			Toast.makeText(this, R.string.no_video_toast, Toast.LENGTH_SHORT).show();

		if(videoList == null)
			return;

		// The entries are replaced on every refresh, as for projects.
		mVideoList.clear();
		mVideoList.addAll(videoList);
		videoAdapter.setVideoList(mVideoList);
		lvMyVideo.setAdapter(videoAdapter);

		Message msg = myHandler.obtainMessage(REFRESH_VIDEO);
		myHandler.sendMessageDelayed(msg, 0);
	}	
	
	/**
	 * Runs on the thread that created the activity. Its only job is to call notifyDataSetChanged
	 * for the adapter named by msg.what.
	 */
	public Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case REFRESH_PROJECT:
				projectAdapter.notifyDataSetChanged();
				break;

			case REFRESH_VIDEO:
				videoAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		// Serves the toolbar buttons and also the save dialog's buttons registered in
		// showSaveDialog, all told apart by view id.
		Intent iSet = null;
		Intent intentSave = null;
		switch (v.getId()) {
		case R.id.riv_home:
			if(videoAdapter!=null)
				videoAdapter.releaseRes();
			finish();
			break;
		case R.id.riv_convert:
			if(videoAdapter!=null)
				videoAdapter.releaseRes();
			finish();
			break;
		case R.id.riv_setting:
			iSet = new Intent(this, SettingActivity.class);
			startActivity(iSet);
			break;
		case R.id.close_playview:
			relativePlayArea.setVisibility(View.GONE);			
			break;
		case R.id.btn_ok:
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Opens the project synchronously, and any nonzero code counts as failure. On success
			// SaveActivity gets the project name, the current time as a string, the path shown in
			// tvSavePath and the chosen clean_type and aspect.
			int openProjectCode = mProject.openProject(StorageUtil.PROJECT_PATH, curProjectInfo.getName());
			if(openProjectCode!=0){
				Toast.makeText(this, "open project fail", Toast.LENGTH_SHORT).show();
			}else{
				intentSave = new Intent(this, SaveActivity.class);
				intentSave.putExtra("projectName", curProjectInfo.getName());
				intentSave.putExtra("currentString", System.currentTimeMillis()+"");
				intentSave.putExtra("fileName", curProjectInfo.getName());
				intentSave.putExtra("videoPath", tvSavePath.getText().toString());
				intentSave.putExtra("clean_type", clean_type);
				intentSave.putExtra("aspect", aspect);
				startActivity(intentSave);
			}
			break;
		case R.id.btn_cancel:
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
 			break;
		case R.id.save_path_btn:
			Intent intScan = new Intent(this,FolderSelectActivity.class);
			// The chosen folder comes back in onActivityResult with FILE_RESULT_CODE and result
			// code 2, where it replaces the text of tvSavePath.
			startActivityForResult(intScan, FILE_RESULT_CODE);
			break;
		case R.id.general_clean:
			// The quality buttons only set fields and close nothing. Values stay from one dialog
			// to the next because showSaveDialog never resets them.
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
		case R.id.high_clean_nine:
			clean_type = 2;
			aspect = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the export dialog and stores it in dialog so the OK and Cancel branches of onClick
	 * can dismiss it. The save_project view is hidden, and the name field shows the project name
	 * but cannot take focus.
	 */
	private void showSaveDialog() {
		dialog = new Dialog(this, R.style.DialogTheme);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_save_video_dialog, null);
		dialogView.findViewById(R.id.save_project).setVisibility(View.INVISIBLE);
		dialog.setContentView(dialogView);
		SharedPreferences sp = getSharedPreferences("banban", MODE_PRIVATE);
		// Uses the stored savePath when there is one, otherwise StorageUtil.SAVE_VIDEO_PATH. This
		// local sp shadows the field of the same name but reads the same file.
		String savePath = sp.getString("savePath", StorageUtil.SAVE_VIDEO_PATH);
		tvSavePath = (TextView) dialogView.findViewById(R.id.save_path_textview);
		tvSavePath.setText(savePath);
		EditText etName = (EditText)dialogView.findViewById(R.id.video_name_edit);
		etName.setText(curProjectInfo.getName());
		etName.setFocusable(false);
		dialogView.findViewById(R.id.save_path_btn).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_ok).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		dialogView.findViewById(R.id.general_clean).setOnClickListener(this);
		dialogView.findViewById(R.id.standard_clean).setOnClickListener(this);
		dialogView.findViewById(R.id.high_clean_four).setOnClickListener(this);
		dialogView.findViewById(R.id.high_clean_nine).setOnClickListener(this);

 		dialog.show();
	}

	/**
	 * With no exported video, the user is sent to the save flow. Otherwise the youkuChecked
	 * preference, true by default, picks the target. If that target has no stored item code, its
	 * upload screen opens; if it does, a confirm dialog leads to ShareActivity with that code.
	 */
	public void shareCurrentVideo(ProjectInfo curProjectInfo){
		this.curProjectInfo = curProjectInfo;
		if(!checkIfHasVideo()){
			guideToSaveDialog();
		}else{
			String videoPath = this.curProjectInfo.getVideoPath();
			// Keeps the part after the last slash, so "/x/out/clip.mp4" gives "clip.mp4". A path
			// with no slash is kept whole, because -1 + 1 is 0.
			String videoName = videoPath.substring(videoPath.lastIndexOf("/")+1, videoPath.length());
			boolean youkuChecked = getSharedPreferences("banban", MODE_PRIVATE).getBoolean("youkuChecked", true);
			if(youkuChecked){
				final String youkuItemCode = this.curProjectInfo.getYoukuItemCode();
 				if(TextUtils.isEmpty(youkuItemCode)){
					Intent iUploadYouku = new Intent(this, UploadToYouku.class);
					iUploadYouku.putExtra("videoName", videoPath);
					iUploadYouku.putExtra("projectName", curProjectInfo.getName());					
					startActivity(iUploadYouku);
				}else{ 
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.update_title);
					builder.setMessage(R.string.already_commit_youku);
					builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent iShare = new Intent(MyWorkActivity.this, ShareActivity.class);
							iShare.putExtra("uploadType", "youku");
							iShare.putExtra("fileName", videoName);
							iShare.putExtra("videoItemCode", youkuItemCode);
							iShare.putExtra("projectName", curProjectInfo.getName());
							startActivity(iShare);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();							
						}
					});
					builder.show();
				}
			}else{
				final String tudouItemCode = this.curProjectInfo.getTudouItemCode();
				if(TextUtils.isEmpty(tudouItemCode)){
					Intent iUploadTudou = new Intent(this, UploadToTuDou.class);
					iUploadTudou.putExtra("videoName", videoPath);
					iUploadTudou.putExtra("projectName", curProjectInfo.getName());					
					startActivity(iUploadTudou);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.update_title);
					builder.setMessage(R.string.already_commit_tudou);
					builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent iShare = new Intent(MyWorkActivity.this, ShareActivity.class);
							iShare.putExtra("uploadType", "tudou");
							iShare.putExtra("fileName", videoName);
							iShare.putExtra("videoItemCode", tudouItemCode);
							iShare.putExtra("projectName", curProjectInfo.getName());
							startActivity(iShare);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();							
						}
					});
					builder.show();
				}
			}
		}
	}
	private void guideToSaveDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.kind_notice);
		builder.setMessage(R.string.has_no_video);
		builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showSaveDialog();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * A null or empty video path counts as "no video".
	 */
	private boolean checkIfHasVideo() {
		String localVideoPath = curProjectInfo.getVideoPath();
		if(TextUtils.isEmpty(localVideoPath)){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * After confirmation, deletes the video file and removes the entry from both mVideoList and
	 * the adapter by position. It then strips video_path from the matching project .info file so
	 * that the project no longer records the path.
	 */
	public void deleteVideo(final ProjectInfo vInfo, final int index){
		new AlertDialog.Builder(this).setTitle(R.string.notication_title_toast).setMessage(R.string.sure_to_delete)
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
				deleteEditFile(vInfo.getVideoPath());
				mVideoList.remove(vInfo);
				videoAdapter.removeItem(index);
				videoAdapter.notifyDataSetChanged();
				
				removeVideoPathInFile(vInfo.getVideoPath());
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		}).show();
	}
	
	//从工程的.info文件中移除video_path字段
	private void removeVideoPathInFile(String videoPath){
		// Takes the text between the last slash and the last dot, so "/x/out/demo.mp4" gives
		// "demo" and the file read is PROJECT_PATH/demo.info. A path with no dot makes lastIndexOf
		// return -1, and substring then throws.
		String projectName = videoPath.substring(videoPath.lastIndexOf("/")+1, videoPath.lastIndexOf("."));
		File fileProject = new File(StorageUtil.PROJECT_PATH, projectName+".info");
		if(fileProject.exists()){
	        BufferedReader br;
			try {
				StringBuffer sb = new StringBuffer();
				String tempstr = null;  
				br = new BufferedReader(new InputStreamReader(new FileInputStream(fileProject), "UTF-8"));
				// readLine drops line breaks, so the file is joined into one string before JSON
				// parsing.
				while((tempstr = br.readLine())!=null){
					sb.append(tempstr);
				}
				br.close();
				String content = sb.toString();
				if(content!=null && !"".equals(content)){
					JSONObject jsonObject = new JSONObject(content);
					// The file is rewritten only when the key is present, and with the platform
					// default charset from getBytes. I/O and JSON errors are printed and otherwise
					// ignored.
					if(jsonObject.has("video_path")){
						jsonObject.remove("video_path");
						String json = jsonObject.toString();
						FileOutputStream fo = new FileOutputStream(fileProject);
						fo.write(json.getBytes());
						fo.close();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();				
			} catch (FileNotFoundException e) {
				e.printStackTrace();				
			} catch (IOException e) {
				e.printStackTrace();				
			} catch (JSONException e) {
				e.printStackTrace();				
			}
		} 
	}
	
	/**
	 * After confirmation, removes the project's sound and picture files, the file named after the
	 * project and its .png image under PROJECT_PATH. The entry is then dropped from the list by
	 * object and from the adapter by index.
	 */
	public void deleteProject(final ProjectInfo pInfo, final int index){
		new AlertDialog.Builder(this).setTitle(R.string.notication_title_toast).setMessage(R.string.sure_to_delete)
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
 				String soundPath = pInfo.getSoundPath();
				String shPicPath = pInfo.getShPicPath();
				String wzPicPath = pInfo.getWzPicPath();
				
				deleteEditFile(soundPath);
				deleteEditFile(shPicPath);
				deleteEditFile(wzPicPath);
				deleteEditFile(StorageUtil.PROJECT_PATH + File.separator + pInfo.getName());
				deleteEditFile(StorageUtil.PROJECT_PATH + File.separator + pInfo.getName()+".png");
 
				mProjectList.remove(pInfo);
				projectAdapter.removeItem(index);
				projectAdapter.notifyDataSetChanged();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		}).show();
	}
	
	/**
	 * Skips null paths and files that do not exist. The result of delete is not checked, so a
	 * failed delete goes unnoticed.
	 */
	private void deleteEditFile(String filePath){
		if(filePath!= null){
			File tempFile = new File(filePath);
			if(tempFile.exists()){
				tempFile.delete();
			}
		}	
	}

	@Override
	protected void onDestroy() {
		if(mConsumerSurfv!=null){			
			mConsumerSurfv.delete();
		}
		if(videoAdapter!=null){
			videoAdapter.releaseRes();
			videoAdapter.releaseAll();			
		}
		// The adapters are nulled after release, and onStop, onClick and onCheckedChanged all
		// check for null before using them.
		videoAdapter = null;
		
		if(projectAdapter != null){
			projectAdapter.releaseRes();
		}
		projectAdapter = null;
		
		mProjectList.clear();
		mVideoList.clear();
		
		super.onDestroy();
	}
	public static final int FILE_RESULT_CODE = 20;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == FILE_RESULT_CODE && resultCode == 2){
			// Reads the chosen folder from the "file" extra. tvSavePath is assigned only in
			// showSaveDialog.
			Bundle bundle = data.getExtras();
			String curPath = bundle.getString("file");
			tvSavePath.setText(curPath);
		}		
		
		if(requestCode == FIVE_EDIT_RESULT_CODE){
			new SearchProjectTask(this, StorageUtil.PROJECT_PATH).execute();
			new SearchVideoTask(this).execute();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both radio buttons share this listener, and a switch fires it once for the unchecked
		// button as well. Only the call with isChecked true acts, and video playback is paused on
		// either switch.
		if(isChecked){
			if(videoAdapter!=null)
				videoAdapter.pauseVideoPlay();
			
			if(buttonView.getId() == R.id.rb_project){
				type = PROJECT;
				lvMyProject.setVisibility(View.VISIBLE);
				lvMyVideo.setVisibility(View.GONE);

				// Video resources are released only when switching to projects. Switching to
				// videos keeps the project adapter as it is.
				if(videoAdapter != null){
					videoAdapter.releaseRes();
				}
 
				if(mProjectList.size() == 0){
					SearchProjectTask task = new SearchProjectTask(this, StorageUtil.PROJECT_PATH);
					task.execute();
				}
			}
			else {
				type = VIDEO;
				lvMyProject.setVisibility(View.GONE);
				lvMyVideo.setVisibility(View.VISIBLE);
				
				if(mVideoList.size() == 0){
					SearchVideoTask task = new SearchVideoTask(this);
					task.execute();
				}				
			}
		}
	}

}
