/*
 * Feeds saved projects into a list, one recycled row per project showing a thumbnail, name,
 * creation time and duration. setProjectList must run before rows are drawn: it builds two lists
 * parallel to the project list, one flag per row for an open operation bar and one BitmapView per
 * row for its .png thumbnail. getView reads those by position, loads thumbnails as rows appear and
 * tags each clickable child with its position. The shared onClick reads that tag back to delete
 * through MyWorkActivity, toggle the bar, or open the project in FiveEditActivity.
 */
package com.cysaza.banban.adapter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.cysaza.Project;
import com.cysaza.banban.R;
import com.cysaza.banban.activity.MyWorkActivity;
import com.cysaza.banban.bean.ProjectInfo;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.ui.BitmapView;
import com.cysaza.banban.util.StorageUtil;
import com.cysaza.banban.util.TransformTimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private MyWorkActivity mRefActivity;
	private List<ProjectInfo> mProjectList;
	/**
	 * Parallel to mProjectList by index; each entry wraps the thumbnail kept at
	 * PROJECT_PATH/<name>.png.
	 */
	private ArrayList<BitmapView> bitmapList = new ArrayList<BitmapView>();
	private static final int THUMB_W = 512;
	private static final int THUMB_H = 384;
	/**
	 * The activity's current project; getView compares its mName and mNewSaved with each row to
	 * decide whether that row's thumbnail is read again.
	 */
	Project mProject;

	/**
	 * One flag per row, true while its operation bar is open; getView uses it to restore the bar
	 * on recycled rows.
	 */
	private ArrayList<Boolean> clickedList = new ArrayList<Boolean>();
	/**
	 * Bar opened last by a project_operate click, so a thumbnail click can hide it; null when none
	 * is recorded.
	 */
	RelativeLayout relativeOperation;
	public ProjectListAdapter(MyWorkActivity openProjectAct) {
		mRefActivity = openProjectAct;
		mProject = mRefActivity.mProject;

	}

	public void setProjectList(List<ProjectInfo> projectLists) {

		// Old BitmapViews are finalized before the list is cleared, since after clear they can no
		// longer be reached.
		for (int i = 0; i < bitmapList.size(); i++) {
			BitmapView bmpView = bitmapList.get(i);
			bmpView.finalize();
		}
		bitmapList.clear();
		clickedList.clear();
		mProjectList = projectLists;

		// Builds one closed flag and one BitmapView per project; for a project named "trip" the
		// thumbnail path is PROJECT_PATH + File.separator + "trip.png".
		for (int i = 0; i < mProjectList.size(); i++) {
			clickedList.add(false);
			String pFilePath = StorageUtil.PROJECT_PATH + File.separator
					+ projectLists.get(i).getName() + ".png";
			BitmapView bmpView = new BitmapView(pFilePath);
			bmpView.setBmpSize(THUMB_W, THUMB_H);
			bitmapList.add(bmpView);

		}

	}

	@Override
	public int getCount() {

		// Zero before setProjectList and after releaseRes, which nulls the list.
		return mProjectList == null?0:mProjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the two parallel lists shrink here; mProjectList is held by reference, so all three
	 * stay aligned by index only if the same index leaves that list too.
	 */
	public void removeItem(int index) {
		clickedList.remove(index);
		BitmapView bmpView = bitmapList.get(index);
		bmpView.finalize();
		bitmapList.remove(index);
	}

	/**
	 * Finalizes each BitmapView and drops every list; getCount then reports zero.
	 */
	public void releaseRes() {
		clickedList.clear();
		clickedList = null;

		if (null != mProjectList) {
			mProjectList.clear();
			mProjectList = null;
		}

		for (int i = 0; i < bitmapList.size(); i++) {
			BitmapView bmpView = bitmapList.get(i);
			bmpView.finalize();
		}

		bitmapList.clear();
		bitmapList = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProjectView projectView;
		// A row is inflated and wired only when there is nothing to recycle; listeners are set
		// once because they don't depend on position, and the ProjectView tag spares the lookups
		// on reuse.
		if (convertView == null) {

			projectView = new ProjectView();
			convertView = View.inflate(mRefActivity, R.layout.project_item_view,
					null);

			projectView.lineOperate = (RelativeLayout) convertView
					.findViewById(R.id.line_operate);

			projectView.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
			projectView.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);

			projectView.ivContent = (ImageView) convertView
					.findViewById(R.id.iv_content);
			projectView.ivPlay = (ImageView) convertView
					.findViewById(R.id.iv_play);
			projectView.ivOperate = (ImageView) convertView
					.findViewById(R.id.project_operate);
			projectView.tvName = (TextView) convertView
					.findViewById(R.id.project_name);
			projectView.tvCreate = (TextView) convertView
					.findViewById(R.id.tv_create);
			projectView.tvDuration = (TextView) convertView
					.findViewById(R.id.tv_duration);

			convertView.setTag(projectView);

			projectView.btnEdit.setOnClickListener(this);
			projectView.btnDelete.setOnClickListener(this);

			projectView.ivPlay.setOnClickListener(this);
			projectView.ivOperate.setOnClickListener(this);
			projectView.ivContent.setOnClickListener(this);
			projectView.ivPlay.setVisibility(View.GONE);

		} else {

			projectView = (ProjectView) convertView.getTag();
		}

		// A recycled row still has its previous position's bar state, so it is set from
		// clickedList every time.
		if (clickedList.get(position)) {
			projectView.lineOperate.setVisibility(View.VISIBLE);
		} else {
			projectView.lineOperate.setVisibility(View.GONE);
		}

		ProjectInfo pInfo = mProjectList.get(position);
		if (pInfo != null) {
			// Every clickable child carries its row position under R.string.fileIndex so that
			// onClick can find the project, one with no file paths too.
			projectView.ivOperate.setTag(R.string.fileIndex, position);
			projectView.ivPlay.setTag(R.string.fileIndex, position);
			projectView.ivContent.setTag(R.string.fileIndex, position);
			projectView.btnEdit.setTag(R.string.fileIndex, position);
			projectView.btnDelete.setTag(R.string.fileIndex, position);
			
			boolean useCache = true;
			if (pInfo.getName().equals(mProject.mName)) {
				// 列表中该项目为当前的项目
				// 如果新保存过，则不使用Cache
				if (mProject.mNewSaved) {
					useCache = false;
				} else {
					useCache = true;
				}
			} else {
				// 不是当前项目，默认使用Cache
				useCache = true;
			}
			// A BitmapView not yet loaded is loaded now whatever useCache says; a loaded one is
			// reread only when useCache is false, that is, for the current project after a new
			// save.
			BitmapView bmpView = bitmapList.get(position);
			if (bmpView.mLoad) {
				if (!useCache) {						
					bmpView.reloadBitmap();
				}
			} else {
				bmpView.loadBitmap();
			}
			if (bmpView.mBmp != null) {
				projectView.ivContent.setBackgroundDrawable(new BitmapDrawable(
						bmpView.mBmp));
			}

			projectView.tvName.setText(pInfo.getName());
			projectView.tvCreate.setText(pInfo.getCreateTime());
			projectView.tvDuration.setText(TransformTimeUtil
					.transformSecond2Str(pInfo.getDuration()));
		}

		return convertView;
	}

	/**
	 * View holder kept as the row's tag, one per inflated row.
	 */
	class ProjectView {
		RelativeLayout lineOperate;
		Button btnDelete,btnEdit;
		ImageView ivContent,ivPlay,ivSelect,ivOperate;
		TextView tvName,tvCreate,tvDuration;
	}

	@Override
	public void onClick(View v) {
		
		// 如果点击project_operate，则如果是隐藏的line_operate就显示
		//如果点击line_operate之上的缩略图，如果line_operate显示的话，就将line_operate的状态设置为隐藏		
				
		Integer tag = (Integer) v.getTag(R.string.fileIndex);
		// A view without the position tag falls back to row 0.
		int index ;
		if(tag == null)
			index = 0;
		else
			index = tag;

		switch (v.getId()) {
		// A thumbnail click closes the bar opened last, which need not be in this row.
		case R.id.iv_content:
			if (relativeOperation != null) {
				relativeOperation.setVisibility(View.GONE);
				relativeOperation = null;
			}
			break;

		case R.id.btn_delete:

			// The activity carries out the deletion; the bar holding the button is hidden straight
			// after.
			ProjectInfo pDeleteInfo = mProjectList.get(index);
			mRefActivity.deleteProject(pDeleteInfo,index);
			
			RelativeLayout lineOperate = (RelativeLayout) v.getParent();
			lineOperate.setVisibility(View.GONE);
			break;

		case R.id.project_operate:// 切换操作栏的显示状态
			if (clickedList.get(index)) {
				clickedList.set(index, false);
			} else {
				clickedList.set(index, true);
			}

			// Walks up two parents from the operate icon to the row's LinearLayout to find its
			// bar; the visibility is toggled directly so it shows without a redraw, while
			// clickedList keeps it for later rebinding.
			LinearLayout lineTopView = (LinearLayout) v.getParent().getParent();
			RelativeLayout relativeOp = (RelativeLayout)lineTopView.findViewById(R.id.line_operate);
			if (relativeOp.getVisibility() == View.GONE) {
				relativeOp.setVisibility(View.VISIBLE);
				relativeOperation = relativeOp;
			} else {
				relativeOp.setVisibility(View.GONE);
				relativeOperation = null;
			}
			break;

		case R.id.iv_play:
			String projectName = mProjectList.get(index).getName();
			mRefActivity.playProject(projectName);
			break;
			
		case R.id.btn_edit:
			
			// Closes the bar, then opens FiveEditActivity on this project with its name and file
			// paths, using FIVE_EDIT_RESULT_CODE as the request code.
			clickedList.set(index, false);
			RelativeLayout lineOp = (RelativeLayout) v.getParent();
			lineOp.setVisibility(View.GONE);
			
			String proName = mProjectList.get(index).getName();
			Intent iOpen = new Intent(mRefActivity, FiveEditActivity.class);
			iOpen.putExtra("openProject", true);
			iOpen.putExtra("projectName", proName);
			iOpen.putExtra("fileList", mProjectList.get(index)
					.getProjectFilePaths());

			mRefActivity.startActivityForResult(iOpen, MyWorkActivity.FIVE_EDIT_RESULT_CODE);
		}
		
	}

}
