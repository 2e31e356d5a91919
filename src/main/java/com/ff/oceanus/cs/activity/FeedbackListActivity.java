/*
 * Lists the user's feedback records page by page and opens one in FeedbackActivity on tap.
 * loadFeedbackData asks FFCSAPI for a page, sending a cursor taken from the previous response
 * (extraJson) and the lowest feedback ID seen so far, then appends the results.
 * SmartRefreshLayout's load-more calls onLoadMore for the next page. When the detail screen
 * returns RESULT_OK, the cursor, the ID and the page index are reset and the list reloads from
 * page 0.
 */
package com.ff.oceanus.cs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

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
 * 反馈记录界面
 */
public class FeedbackListActivity extends BaseActivity implements OnLoadMoreListener, FeedbackAdapter.ItemClickListener {

    private static final int DETAIL_REQUEST_CODE = 123;

    /**
     * A returned page shorter than this is taken as the last one and turns load-more off.
     */
    public final static int ONE_PAGE_NUM = 9;//每页拉取的记录数量
    /**
     * Increased before each load-more request and stepped back when that page fails or comes back
     * empty, so the next load-more asks for the same index again.
     */
    private int mPageIndex;//当前页码
    public static final String KEY_BACK_TO_MAIN = "backToMain";

    private List<FFFeedback> mFeedbackList = new ArrayList<>(ONE_PAGE_NUM);
    /**
     * Cursor returned under "extra" in each successful response and sent with the next request;
     * when it is null, loadFeedbackData builds the zeroed start cursor.
     */
    private JSONObject extraJson;//翻页参数
    private SmartRefreshLayout mSrl;
    private FeedbackAdapter adapter;
    /**
     * Lowest feedback ID in the last page received, sent with the next request; 0 on the first
     * load and after a reset.
     */
    private int mFeedbackId;

    private ViewStub mVsEmpty;
    /**
     * Read from the intent; when set, leaving this screen by back or close starts
     * CustomerServiceActivity first.
     */
    private boolean backToMain;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, no request is started.
        if (isFinishing()) return;
        getIntentData();
        loadFeedbackData(mPageIndex);
    }

    @Override
    public void onBackPressed() {
        if (backToMain) {
            startActivity(new Intent(this,CustomerServiceActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public void initView() {
        setContentView(FFCSUtils.getLayoutIdFromResource(this,"ffcs_activity_feedback_list"));

        mVsEmpty = findViewById(FFCSUtils.getIdFromResource(this,"list_empty"));
        mSrl = findViewById(FFCSUtils.getIdFromResource(this,"refresh_layout"));
        // Only pull-up load-more is used. It fires automatically at the end of the list, but not
        // while the list is shorter than the screen.
        mSrl.setEnableLoadMore(true);
        mSrl.setEnableRefresh(false);
        mSrl.setEnableAutoLoadMore(true);
        mSrl.setEnableLoadMoreWhenContentNotFull(false);
        mSrl.setOnLoadMoreListener(this);

        RecyclerView rv = findViewById(FFCSUtils.getIdFromResource(this,"ffcs_rv_feedback"));
        adapter = new FeedbackAdapter(this,mFeedbackList);
        adapter.setItemClickListener(this);
        rv.setAdapter(adapter);

        findViewById(FFCSUtils.getIdFromResource(this,"ffcs_title_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backToMain) {
                    startActivity(new Intent(FeedbackListActivity.this,CustomerServiceActivity.class));
                }
                FeedbackListActivity.this.finish();
            }
        });

        rv.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Used only for page 0 failures, so a failed first load or reload never leaves stale rows
     * behind the placeholder.
     */
    private void showEmpty(){
        // The list is emptied and the placeholder shown; the stub inflates the first time only.
        mFeedbackList.clear();
        adapter.notifyDataSetChanged();
        mVsEmpty.setVisibility(View.VISIBLE);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            backToMain = intent.getBooleanExtra(KEY_BACK_TO_MAIN,false);
        }
    }

    /**
     * Start cursor with start_time and offset both 0, used for the first request and after a
     * reset.
     */
    private void buildEmptyExtra(){
        extraJson = new JSONObject();
        try {
            extraJson.put("start_time", 0);
            extraJson.put("offset", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Results are handled on the UI thread. Page 0 replaces the list and later pages append to it.
     * The ID and cursor for the next call come from the page just received.
     */
    private void loadFeedbackData(final int page){
        FFLog.FFGame.d("loadFeedbackData page:"+page+" feedbackId:"+mFeedbackId);
        if (extraJson == null){
            buildEmptyExtra();
        }
        FFCSAPI.getInstance().queryFeedbackList(FFCSSDK.getInstance().getFFRoleInfo(), extraJson, 0, mFeedbackId, new FFCSCallBack() {
            @Override
            public void onSuccess(final String result) {
                FFLog.FFGame.d("queryFeedbackList result : " + result);
                FeedbackListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load-more spinner is stopped first, so it stops on every outcome,
                        // parse errors included.
                        finishLoadMore();
                        try {
                            FFResult ffResult = new FFResult(result);
                            if (ffResult.getCode() == FFResultCode.RESULT_SUCCESS) {
                                JSONObject resultData = ffResult.getResult();
                                JSONArray listArray = resultData.optJSONArray("list");
                                // An empty page 0 shows the placeholder, and an empty later page
                                // rolls the index back. Load-more stays enabled in both cases, so
                                // the user can pull again.
                                if (listArray == null || listArray.length() == 0) {
                                    if (page == 0) {
                                        showEmpty();
                                    }else {
                                        //第一页时，list为空时不回退页
                                        mPageIndex --;
                                    }
                                    finishLoadMore();
                                    return;
                                }
                                // A short page ends load-more; a full one, a reload's first page
                                // included, turns it back on.
                                mSrl.setEnableLoadMore(listArray.length() >= ONE_PAGE_NUM);
                                // Page 0, whether the first load or a reload after an append,
                                // replaces the old rows and hides the placeholder.
                                if (page == 0){
                                    mFeedbackList.clear();
                                    mVsEmpty.setVisibility(View.GONE);
                                }
                                // Tracks the smallest ID in this batch: for IDs 57, 52 and 55 it
                                // ends at 52, which becomes mFeedbackId for the next request.
                                int id = 0;
                                for (int i = 0; i < listArray.length(); i++ ){
                                    FFLog.FFGame.d(listArray.get(i).toString());
                                    FFFeedback feedback = new FFFeedback(listArray.getJSONObject(i));
                                    if (i == 0){
                                        id = feedback.getFeedbackID();
                                    }else if (feedback.getFeedbackID() < id){
                                        id = feedback.getFeedbackID();
                                    }
                                    mFeedbackList.add(feedback);
                                }
                                mFeedbackId = id;
                                // optJSONObject gives null when "extra" is missing, and the next
                                // call then starts again from the zeroed cursor.
                                extraJson = resultData.optJSONObject("extra");
                                adapter.notifyDataSetChanged();
                            }else {
                                // A non-success code is handled the same way as an empty page.
                                if (page == 0) {
                                    showEmpty();
                                }else {
                                    //第一页时，resultCode出错不回退页
                                    mPageIndex --;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                FeedbackListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishLoadMore();
                        // A network error is handled like an empty page: placeholder on page 0,
                        // rollback of the index otherwise.
                        if (page == 0) {
                            showEmpty();
                        }else {
                            //第一页时，onError不回退页
                            mPageIndex --;
                        }
                    }
                });
            }
        });

    }

    private void finishLoadMore() {
        mSrl.finishLoadMore();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The index moves first, and loadFeedbackData moves it back if the page fails.
        mPageIndex++;
        loadFeedbackData(mPageIndex);
    }

    @Override
    public void onItemClick(View view, int position, FFFeedback data) {
        // The chosen feedback is passed through the FFCSAPI singleton rather than the intent, and
        // FeedbackActivity reads it back from there.
        FFCSAPI.getInstance().setFeedback(data);
        Intent intent = new Intent(FeedbackListActivity.this,FeedbackActivity.class);
        startActivityForResult(intent,DETAIL_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the detail screen, sent after a successful append, resets paging
        // and reloads from the start.
        if ((requestCode == DETAIL_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            FFLog.FFGame.d("refresh list");
            mPageIndex = 0;
            mFeedbackId = 0;
            extraJson = null;
            loadFeedbackData(mPageIndex);
        }
    }
}
