/*
 * Shows a paged list of the player's feedback entries inside a panel sized from its container, and
 * loads more pages as the user scrolls to the bottom. Each request sends the smallest feedback id
 * of the last loaded page and the extra JSON object that page's response carried; refreshList
 * resets both to start again from the first page. Server callbacks are handled on the UI thread,
 * where items are appended to the list the adapter was built with. Tapping an item stores it on
 * the API singleton and opens the detail view. Close and back remove this view and, when
 * backToMain is set, reopen the customer service screen.
 */
package com.ff.oceanus.cs.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.ff.oceanus.cs.FFCSSDK;
import com.ff.oceanus.cs.adapter.FeedbackAdapter;
import com.ff.oceanus.cs.entity.FFFeedback;
import com.ff.oceanus.cs.entity.FFResult;
import com.ff.oceanus.cs.net.FFCSAPI;
import com.ff.oceanus.cs.net.FFCSCallBack;
import com.ff.oceanus.cs.statistics.FFResultCode;
import com.ff.oceanus.cs.utils.FFCSUtils;
import com.ff.oceanus.cs.utils.FFLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈列表页
 */
public class FeedbackListView extends RelativeLayout implements OnLoadMoreListener, FeedbackAdapter.ItemClickListener, BaseUI {

    /**
     * Page size threshold: a page returning fewer than 9 items turns load-more off. It is also the
     * list's initial capacity.
     */
    public static final int ONE_PAGE_NUM = 9;
    private static final int DETAIL_REQUEST_CODE = 123;
    /**
     * Handed to the adapter once in initView and then changed in place, with notifyDataSetChanged
     * after each change.
     */
    private List<FFFeedback> mFeedbackList = new ArrayList<>(ONE_PAGE_NUM);
    private FeedbackAdapter adapter;
    private ViewStub mVsEmpty;
    private SmartRefreshLayout mSrl;
    /**
     * Only used to tell the first page (0) from later ones. onLoadMore increments it before
     * loading, and a failed or empty later page decrements it, so the next load-more uses the same
     * index again.
     */
    private int mPageIndex;
    // 上一页中最小的反馈id
    private int mFeedbackId;
    /**
     * Null until the first load, then replaced by each response's "extra" object. If a response
     * has no "extra", optJSONObject yields null and the next load rebuilds the empty default.
     */
    private JSONObject extraJson;
    /**
     * When true, closing this view also switches back to the customer service screen.
     */
    private boolean backToMain;

    public FeedbackListView(Context context) {
        super(context);
    }

    public FeedbackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates without attaching, then sizes the content child to 80% of the container's width and
     * 90% of its height, for example 1000x600 gives 800x540. A container that has not been laid
     * out yet reports 0 and gives a 0x0 panel.
     */
    public static FeedbackListView newInstance(ViewGroup container) {

        FeedbackListView self = (FeedbackListView) LayoutInflater.from(container.getContext()).
                inflate(FFCSUtils.getLayoutIdFromResource(container.getContext(), "ffcs_view_feedback_list"), container, false);
        RelativeLayout rl = self.findViewById(FFCSUtils.getIdFromResource(container.getContext(), "rl_content_list"));
        ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
        layoutParams.width = (int) (0.8 * container.getWidth());
        layoutParams.height = (int) (0.9 * container.getHeight());
        rl.setLayoutParams(layoutParams);
        return self;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止点击穿透
            }
        });
        // Views must be found before the first load, because the load callback uses mSrl, mVsEmpty
        // and adapter.
        initView();
        // Loading starts as soon as inflation finishes, with mPageIndex still 0, so the first
        // response fills the list.
        loadFeedbackData(mPageIndex);
    }

    private void initView() {
        mVsEmpty = findViewById(FFCSUtils.getIdFromResource(getContext(), "list_empty"));
        mSrl = findViewById(FFCSUtils.getIdFromResource(getContext(), "refresh_layout"));
        // Only load-more is used: pull-to-refresh is off, loading starts automatically at the
        // bottom, and it does not trigger while the items do not fill the view.
        mSrl.setEnableLoadMore(true);
        mSrl.setEnableRefresh(false);
        mSrl.setEnableAutoLoadMore(true);
        mSrl.setEnableLoadMoreWhenContentNotFull(false);
        mSrl.setOnLoadMoreListener(this);
        RecyclerView rv = findViewById(FFCSUtils.getIdFromResource(getContext(), "ffcs_rv_feedback"));

        // The adapter gets the game activity from the SDK rather than this view's context.
        adapter = new FeedbackAdapter(FFCSSDK.getInstance().mGameActivity, mFeedbackList);
        adapter.setItemClickListener(this);
        rv.setAdapter(adapter);

        findViewById(FFCSUtils.getIdFromResource(getContext(), "ffcs_title_close")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FFCSSDK.getInstance().removeFeedbackList();
                if (backToMain) {
                    FFCSSDK.getInstance().switchToCustomerService();
                }
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Default cursor for the first page: start_time and offset both 0.
     */
    private void buildEmptyExtra() {
        extraJson = new JSONObject();
        try {
            extraJson.put("start_time", 0);
            extraJson.put("offset", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void loadFeedbackData(final int page) {
        FFLog.FFGame.d("loadFeedbackData page:" + page + " feedbackId:" + mFeedbackId);
        if (extraJson == null) {
            buildEmptyExtra();
        }
        // Sends the role info, the current extra cursor and mFeedbackId, which is 0 on the first
        // page.
        FFCSAPI.getInstance().queryFeedbackList(FFCSSDK.getInstance().getFFRoleInfo(), extraJson, 0, mFeedbackId, new FFCSCallBack() {
            @Override
            public void onSuccess(final String result) {
                FFLog.FFGame.d("queryFeedbackList result : " + result);
                FFCSSDK.getInstance().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Stopping the footer first means it stops on every outcome, including a
                        // parse exception further down.
                        finishLoadMore();
                        try {
                            FFResult ffResult = new FFResult(result);
                            if (ffResult.getCode() == FFResultCode.RESULT_SUCCESS) {
                                JSONObject resultJson = ffResult.getResult();
                                JSONArray list = resultJson.optJSONArray("list");
                                // On the first page an empty result shows the placeholder. On a
                                // later page it only rolls the page index back.
                                if (list == null || list.length() == 0) {
                                    if (page == 0) {
                                        showEmpty();
                                    } else {
                                        mPageIndex--;
                                    }
                                    finishLoadMore();
                                    return;
                                }
                                // For example, 9 items keep load-more on and 5 items turn it off,
                                // because a short page is taken as the last one.
                                mSrl.setEnableLoadMore(list.length() >= ONE_PAGE_NUM);
                                // The first page replaces any earlier contents, which is how
                                // refreshList clears the old list.
                                if (page == 0) {
                                    mFeedbackList.clear();
                                    mVsEmpty.setVisibility(View.GONE);
                                }
                                // Finds the smallest id on this page, for example ids 30, 28 and
                                // 29 give 28, which the next request sends.
                                int id = 0;
                                for (int i = 0; i < list.length(); i++) {
                                    FFLog.FFGame.d(list.get(i).toString());
                                    FFFeedback ffFeedback = new FFFeedback(list.getJSONObject(i));
                                    if (i == 0) {
                                        id = ffFeedback.getFeedbackID();
                                    } else if (ffFeedback.getFeedbackID() < id) {
                                        id = ffFeedback.getFeedbackID();
                                    }
                                    mFeedbackList.add(ffFeedback);
                                }
                                mFeedbackId = id;
                                extraJson = resultJson.optJSONObject("extra");
                                adapter.notifyDataSetChanged();
                            } else {
                                // A non-success code is handled like an empty page.
                                if (page == 0) {
                                    showEmpty();
                                } else {
                                    mPageIndex--;
                                }
                            }

                        } catch (JSONException e) {
                            // A parse error only logs. The list, the cursor and the page index
                            // keep their current values.
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(String errorInfo) {
                FFCSSDK.getInstance().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // A network error gets the same handling as a non-success code.
                        finishLoadMore();
                        if (page == 0) {
                            showEmpty();
                        } else {
                            mPageIndex--;
                        }
                    }
                });
            }
        });
    }

    /**
     * The list is emptied and the placeholder shown; the stub inflates the first time only.
     */
    private void showEmpty() {
        mFeedbackList.clear();
        adapter.notifyDataSetChanged();
        mVsEmpty.setVisibility(View.VISIBLE);
    }

    private void finishLoadMore() {
        mSrl.finishLoadMore();
    }

    public void setBackToMain(boolean backToMain) {
        this.backToMain = backToMain;
    }

    /**
     * The old items stay on screen until the first page's response clears them.
     */
    public void refreshList() {
        FFLog.FFGame.d("refresh list");
        mPageIndex = 0;
        mFeedbackId = 0;
        extraJson = null;
        loadFeedbackData(mPageIndex);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        mPageIndex++;
        loadFeedbackData(mPageIndex);
    }

    @Override
    public void onItemClick(View v, int position, FFFeedback feedback) {
        // The detail view reads the selected feedback from the API singleton when it inflates.
        FFCSAPI.getInstance().setFeedback(feedback);
        FFCSSDK.getInstance().switchToFeedback();
    }

    @Override
    public void onBackPressed() {
        // Does the same as the close button.
        FFCSSDK.getInstance().removeFeedbackList();
        if (backToMain) {
            FFCSSDK.getInstance().switchToCustomerService();
        }
    }
}
