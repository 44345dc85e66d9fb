/*
 * Lists saved projects in a single-column grid and lets the user delete a project or start a new
 * one. A search task runs on view creation and again on every resume, and it reports back through
 * initProjectList. That method refills the shared list, attaches the adapter the first time and
 * only notifies it afterwards, then posts a delayed refresh through the handler. The new-project
 * button is visible only while the list is empty. Deleting a project asks for confirmation,
 * removes the project's sound, picture, project and thumbnail files, then updates the list and the
 * adapter.
 */
package com.cysaza.banban.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.media.cysaza.Project;
import com.cysaza.banban.R;
import com.cysaza.banban.activity.ImportFileActivity;
import com.cysaza.banban.adapter.NewProjectListAdapter;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.asynctask.NewSearchProjectTask;
import com.cysaza.banban.bean.ProjectInfo;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyProjectFragment extends Fragment {

    public static final String TAG = "MyProjectFragment";
    private RecyclerView mListView;
    private boolean adapterSetFlag = false;
    
    NewProjectListAdapter newprojectAdapter;
    
    long startSec;
	long endSec;
	
	public Project mProject;
	
	List<ProjectInfo>mProjectList = new ArrayList<ProjectInfo>();
	
	boolean isPlayFinished;
	
	private View mAddBtn;

	
	final int REFRESH_PROJECT = 100;
	int clean_type = 1;
	int aspect = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_myprojectfragment, null);

		// initProjectList uses the adapter and the list view created below, so the task's result
		// must be delivered only after this method has returned.
		NewSearchProjectTask task = new NewSearchProjectTask(MyProjectFragment.this, StorageUtil.PROJECT_PATH, getActivity());
		task.execute();
		newprojectAdapter = new NewProjectListAdapter(MyProjectFragment.this,getActivity());
		
		initView(view);
		return view;
	}

	private void initView(View view) {
		
		mListView =(RecyclerView) view.findViewById(R.id.listview);
		mListView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
		mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets half the item margin on every side, and the list gets the same
                // half margin as padding. Edges and gaps between items therefore both come to one
                // full margin.
                int margin = getResources().getDimensionPixelSize(R.dimen.item_margin)/2;
                
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                	 outRect.set(margin, margin, margin, margin);
                }else{
                	 // Below Lollipop, the top and bottom offsets are reduced by the deep
                	 // dimension; for example, a half margin of 8px and deep of 3px give 5px.
                	 int offset = margin- getResources().getDimensionPixelSize(R.dimen.deep);
                	 outRect.set(margin, offset, margin, offset);
                }
            }
        });
		int padding = getResources().getDimensionPixelSize(R.dimen.item_margin)/2;
		mListView.setPadding(padding, padding, padding, padding);
		BanbanApp app = (BanbanApp) getActivity().getApplication();
		mProject=app.getmProject();
		
		mAddBtn = view.findViewById(R.id.btnNew);
		mAddBtn.findViewById(R.id.btnNewContent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newProject();
			}
		});
		
		// The button stays hidden until a search result shows that there are no projects.
		mAddBtn.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		startSec = System.currentTimeMillis();
		// Searching again on each resume picks up projects that were added or removed while
		// another screen was in front.
		NewSearchProjectTask task = new NewSearchProjectTask(MyProjectFragment.this, StorageUtil.PROJECT_PATH, getActivity());
		task.execute();
	}


	public void initProjectList(List<ProjectInfo> projectList) {
		if (projectList == null || projectList.size()==0) {
			Toast.makeText(getActivity(), R.string.no_project_toast,
					Toast.LENGTH_SHORT).show();
			mAddBtn.setVisibility(View.VISIBLE);
		}else{
			mAddBtn.setVisibility(View.INVISIBLE);
		}
		// The entries are replaced on every refresh.
		mProjectList.clear();
		mProjectList.addAll(projectList);
		newprojectAdapter.setProjectList(mProjectList);
		// setAdapter is called only for the first result; later results reuse the attached adapter
		// and just notify it.
		if (adapterSetFlag) {
			newprojectAdapter.notifyDataSetChanged();
		} else {
			mListView.setAdapter(newprojectAdapter);
			adapterSetFlag = true;
		}
		// A second notify follows 100 ms later through myHandler as REFRESH_PROJECT.
		Message msg = myHandler.obtainMessage(REFRESH_PROJECT);
		myHandler.sendMessageDelayed(msg, 100);
	}
	
	public void deleteProject(final ProjectInfo pInfo,final int index) {
		new AlertDialog.Builder(getActivity(), R.style.AlertTheme)
		.setTitle(R.string.notication_title_toast).setMessage(R.string.sure_to_delete)
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String soundPath = pInfo.getSoundPath();
				String shPicPath = pInfo.getShPicPath();
				String wzPicPath = pInfo.getWzPicPath();
				deleteEditFile(soundPath);
				deleteEditFile(shPicPath);
				deleteEditFile(wzPicPath);
				// The project file is stored under PROJECT_PATH by name, with its thumbnail next
				// to it; for example, the name trip removes PROJECT_PATH/trip and
				// PROJECT_PATH/trip.png.
				deleteEditFile(StorageUtil.PROJECT_PATH+File.separator+pInfo.getName());
				deleteEditFile(StorageUtil.PROJECT_PATH+File.separator+pInfo.getName()+".png");
				// The project is removed from the fragment's list by object and from the adapter
				// by position, so index must still match pInfo's position in the adapter.
				mProjectList.remove(pInfo);
				newprojectAdapter.removeItem(index);
				newprojectAdapter.notifyDataSetChanged();
				// Shows the new-project button again once the last project has been deleted.
				checkIsEmpty();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	private void checkIsEmpty(){
		mAddBtn.setVisibility(((mProjectList == null || mProjectList.size() <= 0) ? View.VISIBLE : View.INVISIBLE));
	}
	
	/**
	 * This handler is bound to the thread that constructs the fragment. Only REFRESH_PROJECT is
	 * acted on; any other message code is ignored.
	 */
	public Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_PROJECT:
				if (newprojectAdapter != null)
					newprojectAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	private void deleteEditFile(String filePath) {
        // A null path or a file that does not exist is skipped without notice, and the result of
        // delete is not checked.
        if(filePath!=null){
            File tempFile = new File(filePath);
            if (tempFile.exists())
                tempFile.delete();
        }
    }
	
	private void newProject(){
		// Opens the import screen and replaces the default activity transition with the push-left
		// animations.
		Intent intent = new Intent(getActivity(), ImportFileActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
