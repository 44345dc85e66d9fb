/*
 * Shows local files as a grid of thumbnails and marks those whose paths are in the selected list.
 * getView reuses rows through a FileView holder and hands each path, its file type, the row and
 * its position to an AsyncBitmapLoader. It then sets the selection mark and background.
 * setPauseWork and clearLruCache pass through to the same loader.
 */
package com.cysaza.banban.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysaza.banban.R;
import com.cysaza.banban.asynctask.AsyncBitmapLoader;

import java.util.List;

/**
 * 文件数据适配器模块，用于Grid列表加载显示图标
 * 
 * @category 数据适配器
 * 
 */
public class FileListAdapter extends BaseAdapter {
	/**
	 * Holds the thumbnail and the selection mark of one row, kept in the row's tag.
	 */
	private static class FileView {
		ImageView ivPic;
		ImageView ivSelected;
	}

	private int mFileType;
	private LayoutInflater mLayoutInflater;
	private List<String> filePathList;
	private List<String> selectedPathList;
	private Context mContext;
	private AsyncBitmapLoader bitmapLoader;
	private int colorGrey;

	public FileListAdapter(Context context, List<String> pathLists, int fileType, List<String> selectedPathList) {
		mContext = context;
		filePathList = pathLists;
		// Opaque mid grey used as the thumbnail background of unselected items.
		colorGrey = Color.argb(255, 136, 136, 136);
		this.selectedPathList = selectedPathList;
		mFileType = fileType;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		bitmapLoader = new AsyncBitmapLoader((Activity) mContext);
	}

	@Override
	public int getCount() {
		return filePathList.size();
	}

	@Override
	public Object getItem(int position) {
		return filePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FileView fileView;
		if (convertView == null) {
			fileView = new FileView();
			convertView = mLayoutInflater.inflate(R.layout.file_item, null);

			fileView.ivPic = (ImageView) convertView.findViewById(R.id.iv_content);
			fileView.ivSelected = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(fileView);
		} else {
			fileView = (FileView) convertView.getTag();
		}
		final String filePath = filePathList.get(position);
		// Records the row's current position under the fileIndex key; the row and position are
		// both also handed to the loader below.
		convertView.setTag(R.string.fileIndex, position);

		bitmapLoader.loadBitmap(filePath, mFileType, fileView.ivPic, convertView, position);

		// Selection is checked with List.contains, so path strings must match exactly; selected
		// items get a white background and a visible mark.
		if (selectedPathList.contains(filePath)) {
			fileView.ivSelected.setVisibility(View.VISIBLE);
			fileView.ivPic.setBackgroundColor(Color.WHITE);
		} else {
			fileView.ivSelected.setVisibility(View.GONE);
			fileView.ivPic.setBackgroundColor(colorGrey);
		}

		return convertView;
	}

	/**
	 * @description 将状态传递给异步加载图片线程
	 * @param pauseWork
	 */
	public void setPauseWork(boolean pauseWork) {
		bitmapLoader.setPauseWork(pauseWork);
	}

	public void clearLruCache() {
		// Passes every path in the list to the loader's clearAll.
		bitmapLoader.clearAll(filePathList);
	}

}
