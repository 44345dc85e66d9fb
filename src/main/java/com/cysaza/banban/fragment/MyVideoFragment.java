/*
 * Lists exported videos in a single-column grid and handles deleting and sharing them. A search
 * task runs on view creation and on every start, and it delivers results to initVideoList, which
 * refills the list and either attaches or notifies the adapter. Deleting a video removes its file,
 * drops it from the list, and strips the video_path key from the matching project info file.
 * Sharing offers to save when the project has no video; otherwise it opens a Youku or Tudou upload
 * or share screen, depending on a stored preference and on whether an item code already exists.
 * The time between onStart and onStop is added to a stored duration.
 */
package com.cysaza.banban.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.media.cysaza.Project;
import com.cysaza.banban.R;
import com.cysaza.banban.activity.ShareActivity;
import com.cysaza.banban.activity.UploadToTuDou;
import com.cysaza.banban.activity.UploadToYouku;
import com.cysaza.banban.adapter.NewVideoListAdapter;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.asynctask.NewSearchVideoTask;
import com.cysaza.banban.bean.ProjectInfo;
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

public class MyVideoFragment extends Fragment {

	public static final String TAG = "MyVideoFragment";
	private RecyclerView mListView;
	private NewVideoListAdapter videoAdapter;
	private boolean adapterSetFlag = false;
	Dialog dialog;

	private TextView tvSavePath, tvCreateTime, tvDuration, tvFileName;

	SharedPreferences sp;
	long startSec;
	long endSec;
	public Project mProject;
	boolean isPlayFinished;

	List<ProjectInfo> mVideoList = new ArrayList<ProjectInfo>();
	ProjectInfo curProjectInfo;
	public static final int FILE_RESULT_CODE = 20;

	final int REFRESH_VIDEO = 101;
	int clean_type = 1;
	int aspect = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_myvideofragment, null);
		// The banban preferences hold duration, savePath and youkuChecked, which are read and
		// written further down.
		sp = getActivity().getSharedPreferences("banban", Activity.MODE_PRIVATE);

		// initVideoList uses the adapter and the list view created below, so the task's result
		// must arrive only after this method has returned.
		NewSearchVideoTask task = new NewSearchVideoTask(MyVideoFragment.this, getActivity());
		task.execute();
		videoAdapter = new NewVideoListAdapter(MyVideoFragment.this,
				getActivity());

		initView(view);
		return view;
	}

	private void initView(View view) {
		
		mListView = (RecyclerView) view.findViewById(R.id.listview);
		mListView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
		mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Half a margin on each item plus the same half margin as list padding gives one
                // full margin at the edges and between items; below Lollipop, the vertical part is
                // reduced by the deep dimension.
                int margin = getResources().getDimensionPixelSize(R.dimen.item_margin)/2;
                
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                	 outRect.set(margin, margin, margin, margin);
                }else{
                	 int offset = margin- getResources().getDimensionPixelSize(R.dimen.deep);
                	 outRect.set(margin, offset, margin, offset);
                }
            }
        });
		int padding = getResources().getDimensionPixelSize(R.dimen.item_margin)/2;
		mListView.setPadding(padding, padding, padding, padding);
		BanbanApp app = (BanbanApp) getActivity().getApplication();
		mProject = app.getmProject();
	}

	@Override
	public void onStart() {
		super.onStart();
		// startSec pairs with endSec in onStop to measure how long the screen stays visible.
		startSec = System.currentTimeMillis();

		NewSearchVideoTask task = new NewSearchVideoTask(MyVideoFragment.this, getActivity());
		task.execute();

	}

	public void initVideoList(List<ProjectInfo> videoList) {
		// Unlike the project list, an empty result here only shows a toast and reveals no button.
		if (videoList == null || videoList.size() == 0) {
			Toast.makeText(getActivity(), R.string.no_video_toast,
					Toast.LENGTH_SHORT).show();
		}
		// The entries are replaced on every refresh; videoList must not be null here.
		mVideoList.clear();
		mVideoList.addAll(videoList);

		videoAdapter.setVideoList(mVideoList);
		// The adapter is attached on the first result only; after that it is just notified of the
		// new contents.
		if (adapterSetFlag) {
			videoAdapter.notifyDataSetChanged();
		} else {
			mListView.setAdapter(videoAdapter);
			adapterSetFlag = true;
		}
		// A second notify follows 100 ms later through myHandler as REFRESH_VIDEO.
		Message msg = myHandler.obtainMessage(REFRESH_VIDEO);
		myHandler.sendMessageDelayed(msg, 100);
	}

	public void deleteVideo(final ProjectInfo vInfo, final int index) {
		new AlertDialog.Builder(getActivity(), R.style.AlertTheme)
		.setTitle(R.string.notication_title_toast)
		.setMessage(R.string.sure_to_delete)
		.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				// The file is deleted first, then the list entry and the adapter entry at index.
				// Finally the info file is updated, and removeVideoPathInFile derives the project
				// name from this same path.
				deleteEditFile(vInfo.getVideoPath());
				mVideoList.remove(vInfo);
				videoAdapter.removeItem(index);
				videoAdapter.notifyDataSetChanged();
				removeVideoPathInFile(vInfo.getVideoPath());
			}
		})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * This handler is bound to the thread that constructs the fragment. Only REFRESH_VIDEO
	 * triggers a notify; any other code is ignored.
	 */
	public Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_VIDEO:
				if (videoAdapter != null)
					videoAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private void deleteEditFile(String filePath) {
		// A null path or a file that does not exist is skipped, and the result of delete is not
		// checked.
		if (filePath != null) {
			File tempFile = new File(filePath);
			if (tempFile.exists())
				tempFile.delete();
		}
	}

	private void removeVideoPathInFile(String videoPath) {
		// The project name is the file name without its directory and extension: a/b/trip.mp4
		// gives trip, so PROJECT_PATH/trip.info is edited. The path must contain a '.' after its
		// last '/', or substring throws.
		String projectName = videoPath.substring(
				videoPath.lastIndexOf("/") + 1, videoPath.lastIndexOf("."));
		File fileProject = new File(StorageUtil.PROJECT_PATH, projectName
				+ ".info");
		String tempstr;

		// When no info file exists for the video, nothing is changed.
		if (fileProject.exists()) {
			try {
				StringBuffer sb = new StringBuffer();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						new FileInputStream(fileProject), "UTF-8"));
				// Lines are joined without separators; for JSON this only removes whitespace
				// between tokens.
				while ((tempstr = br.readLine()) != null) {
					sb.append(tempstr);
				}
				br.close();
				String content = sb.toString();
				if (content != null && !"".equals(content)) {
					JSONObject jsonObject = new JSONObject(content);
					// The file is rewritten only when video_path is present. In that case the
					// whole file is replaced by the re-serialized object without that key.
					if (jsonObject.has("video_path")) {
						jsonObject.remove("video_path");
						String json = jsonObject.toString();
						FileOutputStream fo=new FileOutputStream(fileProject);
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

	@Override
	public void onStop() {
		super.onStop();
		
		if (videoAdapter != null) {
			// Adapter resources are released on every stop; the search task in onStart fills the
			// list again.
			videoAdapter.releaseRes();
		}

		endSec = System.currentTimeMillis();
		long oldDuration = sp.getLong("duration", -1);
		// Adds this visit's milliseconds to the stored total: stored 5000, start 1000 and end 4000
		// give 8000. When nothing is stored yet, the -1 default is part of the sum, so a first
		// visit of 3000 ms stores 2999.
		sp.edit().putLong("duration", endSec + oldDuration - startSec).commit();
	}

	/**
	 * Builds a save dialog preset with the stored save path (SAVE_VIDEO_PATH when unset) and the
	 * current project's name, with the name field not focusable and the save-project control
	 * hidden. curProjectInfo must be set first, as shareCurrentVideo does.
	 */
	private void showSaveDialog() {
		dialog = new Dialog(getActivity(), R.style.DialogTheme);
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_save_video_dialog, null);
		dialogView.findViewById(R.id.save_project).setVisibility(View.INVISIBLE);
		dialog.setContentView(dialogView);
		SharedPreferences sp = getActivity().getSharedPreferences("banban",
				Activity.MODE_PRIVATE);
		String savePath = sp.getString("savePath", StorageUtil.SAVE_VIDEO_PATH);
		tvSavePath = (TextView) dialogView.findViewById(R.id.save_path_textview);
		tvSavePath.setText(savePath);
		EditText etName=(EditText) dialogView.findViewById(R.id.video_name_edit);
		etName.setText(curProjectInfo.getName());
		etName.setFocusable(false);
	}

	public void shareCurrentVideo(ProjectInfo projectInfo){
		// Stored so that the dialog and click handlers below can reach the project after this
		// method returns.
		curProjectInfo = projectInfo;
		final String curVideoPath = projectInfo.getVideoPath();

		// An empty or null video path means there is nothing to share, so the user is asked about
		// saving instead.
		if(TextUtils.isEmpty(curVideoPath)){ 
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertTheme);
			builder.setTitle(R.string.update_title);
			builder.setMessage(R.string.has_no_video);
			builder.setPositiveButton(R.string.save_yes,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showSaveDialog();
				}
			});
			builder.setNegativeButton(R.string.save_no,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}else{
			final String videoPath = curProjectInfo.getVideoPath();
			// videoName is the last path segment, so a/b/trip.mp4 gives trip.mp4. The upload
			// screens get the full path under the videoName key, while the share screen gets only
			// this name as fileName.
			final String videoName = videoPath.substring(videoPath.lastIndexOf("/")+1,videoPath.length());
			
			// The preference defaults to true, so Youku is used unless youkuChecked has been
			// stored as false.
			boolean youkuChecked = getActivity().getSharedPreferences("banban",Context.MODE_PRIVATE).getBoolean("youkuChecked", true);
			if(youkuChecked){
				final String youkuItemCode = curProjectInfo.getYoukuItemCode();
				// An empty item code opens the upload screen. A stored code instead asks for
				// confirmation and then passes the code to the share screen with uploadType youku.
				if(TextUtils.isEmpty(youkuItemCode)){
					Intent iUploadYouku = new Intent(getActivity(), UploadToYouku.class);
					iUploadYouku.putExtra("videoName", videoPath);
					iUploadYouku.putExtra("projectName", curProjectInfo.getName());
					startActivity(iUploadYouku);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertTheme);
					builder.setTitle(R.string.update_title);
					builder.setMessage(R.string.already_commit_youku);
					builder.setPositiveButton(R.string.determine,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							Intent iShare = new Intent(getActivity(),ShareActivity.class);
							iShare.putExtra("uploadType", "youku");
							iShare.putExtra("fileName", videoName);
							iShare.putExtra("videoItemCode",youkuItemCode);
							iShare.putExtra("projectName",curProjectInfo.getName());
							startActivity(iShare);

						}
					}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}else{
				// Same flow for Tudou, with uploadType tudou and the Tudou item code.
				final String tudouItemCode = curProjectInfo.getTudouItemCode();
				if(TextUtils.isEmpty(tudouItemCode)){
					Intent iUploadTudou = new Intent(getActivity(), UploadToTuDou.class);
					iUploadTudou.putExtra("videoName", videoPath);
					iUploadTudou.putExtra("projectName", curProjectInfo.getName());
					startActivity(iUploadTudou);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertTheme);
					builder.setTitle(R.string.update_title);
					builder.setMessage(R.string.already_commit_tudou);
					builder.setPositiveButton(R.string.determine,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							Intent iShare = new Intent(getActivity(),ShareActivity.class);
							iShare.putExtra("uploadType", "tudou");
							iShare.putExtra("fileName", videoName);
							iShare.putExtra("videoItemCode",tudouItemCode);
							iShare.putExtra("projectName",curProjectInfo.getName());
							startActivity(iShare);
						}
					}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}

		}

	}

}
