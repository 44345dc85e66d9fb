/*
 * Backs a RecyclerView list of saved projects, with one row per ProjectInfo showing a thumbnail,
 * name, creation date and duration. setProjectList must run before rows bind, because it builds
 * clickedList and bitmapList in step with the project list: one flag and one BitmapView per
 * position. onBindViewHolder then reads bitmapList at that same position. Every row control uses
 * this adapter as its click listener and finds its row through a position tag. Edit opens
 * FiveEditActivity through the owning fragment, and delete hands the project back to that
 * fragment.
 */
package com.cysaza.banban.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.cysaza.Project;
import com.cysaza.banban.R;
import com.cysaza.banban.activity.MainActivity;
import com.cysaza.banban.bean.ProjectInfo;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.fragment.MyProjectFragment;
import com.cysaza.banban.ui.BitmapView;
import com.cysaza.banban.util.IsZh;
import com.cysaza.banban.util.StorageUtil;
import com.cysaza.banban.util.TransformTimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewProjectListAdapter extends RecyclerView.Adapter<NewProjectListAdapter.ProjectViewHolder> implements View.OnClickListener {
	/**
	 * Taken from the fragment at construction. When its name matches a row's project and mNewSaved
	 * is set, that row's thumbnail is reloaded instead of reused.
	 */
	Project mProject;

	private List<ProjectInfo> mProjectList;
	private Context mContext;
	/**
	 * Holds one flag per project position and is kept the same length as mProjectList. An edit
	 * click resets the flag for its row.
	 */
	private ArrayList<Boolean> clickedList = new ArrayList<Boolean>();
	/**
	 * Holds one lazily loaded thumbnail per project position, read from "<name>.png" under
	 * StorageUtil.PROJECT_PATH.
	 */
	private ArrayList<BitmapView> bitmapList = new ArrayList<BitmapView>(); 
	/**
	 * Hidden and cleared when a row's content image is clicked.
	 */
	RelativeLayout relativeOption;
	private MyProjectFragment mRefFragment;
	/**
	 * Passed to setBmpSize for every thumbnail, as 512 by 384.
	 */
	private static final int THUMB_W = 512;
	private static final int THUMB_H = 384;

	public NewProjectListAdapter(MyProjectFragment fragment, Context context) {
		this.mRefFragment = fragment;
		this.mContext = context;
		this.mProject = fragment.mProject;
	}

	/**
	 * The previous list's thumbnails are finalized and dropped first. Then each position gets a
	 * false flag and a fresh BitmapView that loads nothing until its row is bound. The list is
	 * kept by reference, so later changes to the caller's list reach the adapter.
	 */
	public void setProjectList(List<ProjectInfo> projectLists) {
		for(int i=0; i<bitmapList.size(); i++){
			BitmapView bmpView = bitmapList.get(i);
			bmpView.finalize();
		}
		bitmapList.clear();
		clickedList.clear();
		mProjectList = projectLists;
		for(int i=0; i<mProjectList.size(); i++){
			clickedList.add(false);
			String pFilePath = StorageUtil.PROJECT_PATH + File.separator + projectLists.get(i).getName() + ".png";
			BitmapView bmpView = new BitmapView(pFilePath);
			bmpView.setBmpSize(THUMB_W, THUMB_H);
			bitmapList.add(bmpView);
		}
	}

	public ProjectInfo getItem(int position) {
		return mProjectList.get(position);
	}

	/**
	 * Ids are plain positions, so they shift when a row before them is removed.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Drops only this adapter's flag and thumbnail at index, finalizing the thumbnail. The
	 * ProjectInfo list is shrunk elsewhere, and both must lose the same index so bitmapList stays
	 * aligned with positions. An index past either list's end is skipped.
	 */
	public void removeItem(int index) {
		if (clickedList.size() > index){
			clickedList.remove(index);
		}
		if (bitmapList.size()>index){
			BitmapView bmpView = bitmapList.get(index);
			bmpView.finalize();
			bitmapList.remove(index);
		}
	}

	/**
	 * Meant for final teardown: mProjectList is cleared in place, which empties the caller's list
	 * too. Afterwards clickedList and bitmapList are null, so setProjectList and removeItem can no
	 * longer be called on this adapter.
	 */
	public void releaseRes(){
		clickedList.clear();
		clickedList = null;
		if (mProjectList != null){
			mProjectList.clear();
			mProjectList = null;
		}
		for(int i=0; i<bitmapList.size(); i++){
			BitmapView bmpView = bitmapList.get(i);
			bmpView.finalize();
		}
		bitmapList.clear();
		bitmapList = null;
	}
	
	@Override
	public int getItemCount() {
		// Null before setProjectList and after releaseRes, which shows an empty list.
		return (mProjectList == null) ? 0 : mProjectList.size();
	}

	@Override
	public ProjectViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.project_item_view, viewGroup, false);
		return new ProjectViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(ProjectViewHolder viewHolder, int position) {
		ProjectInfo pInfo = getItem(position);
		if (pInfo == null) {
			Log.d("Memory", "ProjectInfo=null, position=" + position);
		} else {
			List<String> filePaths = pInfo.getProjectFilePaths();
			if ((filePaths == null) || (filePaths.size() == 0)) {
				Log.d("Memory", "filePaths=null, position=" + position);
			}
			// Bound all the same, so a recycled row shows and acts on this project.
			boolean useCache = true;
			viewHolder.ivContent.setTag(R.string.fileIndex, position);
			viewHolder.ivEdit.setTag(R.string.fileIndex, position);
			viewHolder.ivDelete.setTag(R.string.fileIndex, position);
			// Only the project held by mProject can skip the cache. If it was just saved, its
			// already loaded thumbnail is reloaded so the new .png shows; every other row keeps
			// what it loaded.
			if (mProject != null && mProject.mName != null && pInfo.getName().equals(mProject.mName)) {
				if (mProject.mNewSaved) {
					useCache = false;
				} else{
					useCache = true;
				}
			}
			// Loaded on the first bind of a position and kept. Later binds reuse mBmp unless
			// useCache was cleared above.
			BitmapView bmpView = bitmapList.get(position);
			if(bmpView.mLoad){
				if(!useCache){
					bmpView.reloadBitmap();
				}						
			}else{
				bmpView.loadBitmap();	
			}
			if (bmpView.mBmp != null){
				viewHolder.ivContent.setBackgroundDrawable(new BitmapDrawable(bmpView.mBmp));
			}
			viewHolder.tvName.setText(pInfo.getName());
			String createTime = pInfo.getCreateTime().replace("/", ".");
			// The cut index is taken from the original string, which is safe because replacing
			// "/" with "." keeps the length. Example: "2020/01/02 10:00" becomes "2020.01.02".
			// A time with no space (none in the .info) gives an empty date.
			String createDate = createTime.substring(0,Math.max(0, pInfo.getCreateTime().lastIndexOf(" ")));
			viewHolder.tvCreate.setText(createDate);
			String duration = TransformTimeUtil.transformSecond2Str(pInfo.getDuration());
			viewHolder.tvDuration.setText(duration);
			viewHolder.ivEdit.setOnClickListener(this);
			viewHolder.ivDelete.setOnClickListener(this);
			viewHolder.ivContent.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		ProjectInfo pCurrentInfo;
		// The tag is the row position set in onBindViewHolder; a view without one falls back to
		// row 0.
		Integer tag = (Integer) v.getTag(R.string.fileIndex);
		int index;
		if (tag == null){
			index = 0;
		} else {
			index = tag;
		}
		
		switch (v.getId()) {
		case R.id.iv_content:
			if (relativeOption != null) {
				relativeOption.setVisibility(View.GONE);
				relativeOption = null;
			}
			break;
		case R.id.iv_projecteditcard:
			// Opens the editor with the project's name and file paths. The fragment gets the
			// result under MainActivity.FIVE_EDIT_RESULT_CODE.
			clickedList.set(index, false);
			String proName = mProjectList.get(index).getName();
			Intent iOpen = new Intent(mContext, FiveEditActivity.class);
			iOpen.putExtra("openProject", true);
			iOpen.putExtra("projectName", proName);
			iOpen.putExtra("fileList", mProjectList.get(index).getProjectFilePaths());
			mRefFragment.startActivityForResult(iOpen, MainActivity.FIVE_EDIT_RESULT_CODE);
			break;
		case R.id.iv_projectdeletecard:
			pCurrentInfo = mProjectList.get(index);
			// Deletion is handed to the fragment together with the row position, so it can drop
			// the matching entries.
			mRefFragment.deleteProject(pCurrentInfo, index);
			break;
		default:
			break;
		}
	}

	/**
	 * Finds a row's views once, when the row is created. The name, date and duration texts get the
	 * typeface that IsZh picks for the view's context.
	 */
	public static class ProjectViewHolder extends RecyclerView.ViewHolder {
		ImageView ivSelect;
		ImageView ivEdit;
		ImageView ivDelete;
		ImageView ivContent;
		TextView tvName;
		TextView tvCreate;
		TextView tvDuration;
		public ProjectViewHolder(View view) {
			super(view);
			ivEdit = (ImageView) view.findViewById(R.id.iv_projecteditcard);
			ivDelete = (ImageView) view.findViewById(R.id.iv_projectdeletecard);
			ivContent = (ImageView) view.findViewById(R.id.iv_content);
			tvName = (TextView) view.findViewById(R.id.project_name);
			tvCreate = (TextView) view.findViewById(R.id.tv_create);
			tvDuration = (TextView) view.findViewById(R.id.tv_duration);
			IsZh isZh = new IsZh(view.getContext());
			Typeface typeface = isZh.typeface();
			tvName.setTypeface(typeface);
			tvCreate.setTypeface(typeface);
			tvDuration.setTypeface(typeface);
		}
	}
}
