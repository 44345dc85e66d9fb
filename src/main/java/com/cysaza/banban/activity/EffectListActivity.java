/*
 * Shows effects in two paged grids, most popular and newest, each on its own page of a ViewPager
 * under sliding tabs. Each page of results is requested through a ResInfoFetch task built from the
 * url, type and flag passed in the Intent. initGridView appends a page of results to the list for
 * its sort type. Scrolling a grid to its last item while idle asks for the next page of the
 * current tab. currentTab, the two page counters, the two page totals and resInfoTask are shared
 * by tab changes, refresh, scrolling and initGridView, and together decide which tab is fetched
 * and whether a fetch may start.
 */
package com.cysaza.banban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.widget.slidingtab.SlidingTabAdapter;
import com.android.widget.slidingtab.SlidingTabLayout;
import com.cysaza.banban.R;
import com.cysaza.banban.adapter.EffectListGridViewAdapter;
import com.cysaza.banban.asynctask.ResInfoFetch;
import com.cysaza.banban.bean.ResInfo;

import java.util.ArrayList;
import java.util.List;

public class EffectListActivity extends Activity implements View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * Last page number requested for each tab, starting at 1; loadMoreData raises it before
     * building the request, and refresh reuses it unchanged.
     */
    private int hotest_page = 1;
    private int newest_page = 1;

    public static final int PAGE_SIZE = 18;

    /**
     * Sort codes passed to each ResInfoFetch and matched in initGridView and loadMoreData; HOTEST
     * is the first tab and NEWEST the second.
     */
    public static final int HOTEST = 2;
    public static final int NEWEST = 1;

    /**
     * Page totals read from the latest non-empty page. At -1 the test page <= total in
     * loadMoreData fails for both tabs, so no further pages are asked for until one arrives. Being
     * static, they are shared by every instance of this activity.
     */
    public static int totalPageNum_hotest = -1;
    public static int totalPageNum_newest = -1;

    String fileName, savePath;
    int type, downloadNum;
    private String title;

    GridView gridview_hotest, gridview_newest;

    TextView effect_title;

    EffectListGridViewAdapter hotestAdapter, newestAdapter;

    /**
     * The last fetch started. initGridView clears it when a non-empty page arrives, and refresh
     * and load-more test it before starting another.
     */
    ResInfoFetch resInfoTask;

    /**
     * Backing lists for the grids. Each adapter is built on one of these list objects, so new
     * pages are added here and then announced with notifyDataSetChanged.
     */
    List<ResInfo> hotestList = new ArrayList<ResInfo>();
    List<ResInfo> newestList = new ArrayList<ResInfo>();

    int currentTab = HOTEST; // 默认初始显示最热的表情列表

    private String url;

    private int flag;

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_moreeffect);

        title = getIntent().getStringExtra("effectTitle");

        type = getIntent().getIntExtra("type", 0);

        effect_title = (TextView) findViewById(R.id.effect_title);

        effect_title.setText(title);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        findViewById(R.id.iv_type).setOnClickListener(this);

        // Missing extras fall back to 1 for flag and 0 for type, and url is null when absent; all
        // three go unchanged into every fetch.
        flag = getIntent().getIntExtra("flag", 1);

        url = getIntent().getStringExtra("url");

        // Must run before the fetch and the scroll listeners below, because it creates both grid
        // views.
        initviews();

        // currentTab still holds its initial HOTEST value here, so the first page of the popular
        // tab is requested.
        if (currentTab == HOTEST) {
            resInfoTask = new ResInfoFetch(this, type, HOTEST, hotest_page,
                    url, flag, type);
            resInfoTask.execute();

        } else {
            resInfoTask = new ResInfoFetch(this, type, NEWEST, newest_page,
                    url, flag, type);
            resInfoTask.execute();

        }

        // One listener serves both grids. Paging follows currentTab rather than the grid that
        // scrolled, while the pause and resume calls reach both adapters.
        gridview_hotest.setOnScrollListener(this);
        gridview_newest.setOnScrollListener(this);
    }

    private void initviews() {
        mTabLayout = (SlidingTabLayout) findViewById(android.R.id.tabs);
        mViewPager = (ViewPager) findViewById(android.R.id.tabcontent);

        // Inflated without a parent so each view can be handed to the tab adapter as a whole page.
        View hotview = LayoutInflater.from(this).inflate(R.layout.gridhotview,
                null);

        View newview = LayoutInflater.from(this).inflate(R.layout.gridnewview,
                null);

        gridview_hotest = (GridView) hotview.findViewById(R.id.gridview_hotest);
        gridview_newest = (GridView) newview.findViewById(R.id.gridview_newest);

        // The order of the tabs sets the positions seen in onTabChanged: 0 is the popular grid and
        // 1 the newest.
        SlidingTabAdapter adapter = new SlidingTabAdapter(this);
        adapter.addTab(R.string.effect_renqi, hotview);
        adapter.addTab(R.string.effect_zuixin, newview);
        mViewPager.setAdapter(adapter);

        mTabLayout.setCustomTabView(R.layout.tab, R.id.tab);
        mTabLayout.setViewPager(mViewPager);

        mTabLayout
                .setOnTabChangeListener(new SlidingTabLayout.OnTabChangeListener() {

                    @Override
                    public void onTabChanged(int position) {
                        // Load the first page of a tab only when it has no data yet
                        if (position == 0) {
                            // currentTab changes even when no fetch starts, so later refresh and
                            // load-more act on the tab now shown.
                            currentTab = HOTEST;

                            if (hotestList.size() == 0) {
                                resInfoTask = new ResInfoFetch(
                                        EffectListActivity.this, type,
                                        currentTab, hotest_page, url, flag, type);
                                resInfoTask.execute();
                            }

                        } else {
                            currentTab = NEWEST;

                            if (newestList.size() == 0) {
                                resInfoTask = new ResInfoFetch(
                                        EffectListActivity.this, type,
                                        currentTab, newest_page, url, flag, type);
                                resInfoTask.execute();
                            }

                        }
                    }
                });
    }

    /**
     * Appends a fetched page to the list of the tab that requested it (sortType).
     */
    public void initGridView(int sortType, List<ResInfo> resList) {
        // An empty page still creates the adapter on the first delivery for that tab, but leaves
        // the page total and resInfoTask as they were.
        switch (sortType) {
        case HOTEST:
            if (resList.size() != 0) {
                // The total is read from the first item only.
                totalPageNum_hotest = resList.get(0).totalPageNum;
                resInfoTask = null;
            }
            hotestList.addAll(resList);
            // The first delivery binds the grid to a new adapter; later ones only notify it, since
            // it was built on hotestList itself.
            if (hotestAdapter == null) {
                hotestAdapter = new EffectListGridViewAdapter(this, hotestList);
                gridview_hotest.setAdapter(hotestAdapter);
            } else
                hotestAdapter.notifyDataSetChanged();
            break;
        case NEWEST:
            if (resList.size() != 0) {
                totalPageNum_newest = resList.get(0).totalPageNum;
                resInfoTask = null;
            }
            newestList.addAll(resList);
            if (newestAdapter == null) {
                newestAdapter = new EffectListGridViewAdapter(this, newestList);
                gridview_newest.setAdapter(newestAdapter);
            } else
                newestAdapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Acts only on currentTab. Example: after page 1 arrives with a total of 3, hotest_page 1
     * passes 1 <= 3, becomes 2, and page 2 is requested.
     */
    private void loadMoreData() {
        switch (currentTab) {
        case HOTEST:
            if (hotest_page <= totalPageNum_hotest) {
                hotest_page++;
                resInfoTask = new ResInfoFetch(EffectListActivity.this, type,
                        HOTEST, hotest_page, url, flag, type);
                resInfoTask.execute();
            }

            break;
        case NEWEST:
            if (newest_page <= totalPageNum_newest) {
                newest_page++;
                resInfoTask = new ResInfoFetch(EffectListActivity.this, type,
                        NEWEST, newest_page, url, flag, type);
                resInfoTask.execute();
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.iv_refresh:
            // Re-runs the current tab's fetch for its present page number, and only while
            // resInfoTask is set. Once a non-empty page has cleared it, the button does nothing
            // until another fetch starts.
            if (resInfoTask != null) {
                resInfoTask = null;
                switch (currentTab) {
                case HOTEST:
                    resInfoTask = new ResInfoFetch(EffectListActivity.this,
                            type, HOTEST, hotest_page, url, flag, type);
                    resInfoTask.execute();
                    break;
                case NEWEST:
                    resInfoTask = new ResInfoFetch(EffectListActivity.this,
                            type, NEWEST, newest_page, url, flag, type);
                    resInfoTask.execute();
                    break;
                }
            }
            break;
        case R.id.iv_type:
            /**跳转到列表分类页面*/
            
            Intent intent = new Intent(EffectListActivity.this,
                    EfferListTypeActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("title", title);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
            break;
        }
    }

    /**
     * Nothing is done per scroll step; paging is decided in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Image work in both adapters is paused while flinging and resumed once the list settles.
        if (scrollState == SCROLL_STATE_FLING) {
            // Either adapter may still be null if no page has been delivered to its tab yet.
            if (hotestAdapter != null) {
                hotestAdapter.setPauseWork(true);
            }
            if (newestAdapter != null) {
                newestAdapter.setPauseWork(true);
            }

        } else if (scrollState == SCROLL_STATE_IDLE) {
            if (hotestAdapter != null) {
                hotestAdapter.setPauseWork(false);
            }
            if (newestAdapter != null) {
                newestAdapter.setPauseWork(false);
            }

            // Reached the last item while idle, so ask for the next page of the current tab,
            // unless a fetch is still running; a second settle at the bottom then asks for nothing.
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && (resInfoTask == null || resInfoTask.getStatus() == AsyncTask.Status.FINISHED)) {
                loadMoreData();
            }
        }
    }
}
