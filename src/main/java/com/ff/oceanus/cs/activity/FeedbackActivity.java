/*
 * Shows one feedback thread taken from the shared FFCSAPI instance, which FeedbackListActivity
 * fills before starting this screen, and lets the user append text to it or start a new feedback
 * of the same type. initView draws the coloured headline, the device and contact lines, the reply
 * history list and the bottom buttons. After a successful append, setHeaderTitle and switchBtns
 * run again so the screen matches the status changed locally to STATUS_APPEND. That success also
 * sets needRefreshList, and closing or going back then returns RESULT_OK so the list screen
 * reloads.
 */
package com.ff.oceanus.cs.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ff.oceanus.cs.FFCSSDK;
import com.ff.oceanus.cs.adapter.FeedbackRecordAdapter;
import com.ff.oceanus.cs.entity.FFFeedback;
import com.ff.oceanus.cs.entity.FFFeedbackInfo;
import com.ff.oceanus.cs.entity.FFFeedbackRecord;
import com.ff.oceanus.cs.entity.FFResult;
import com.ff.oceanus.cs.entity.FFRoleInfo;
import com.ff.oceanus.cs.net.FFCSAPI;
import com.ff.oceanus.cs.net.FFCSCallBack;
import com.ff.oceanus.cs.statistics.FFResultCode;
import com.ff.oceanus.cs.utils.FFCSUtils;
import com.ff.oceanus.cs.utils.FFLog;
import com.ff.oceanus.cs.view.FeedResultDialog;

import java.util.Locale;

import org.json.JSONException;

/**
 * 反馈详情/追加反馈
 */
public class FeedbackActivity extends BaseActivity{

    /**
     * Built over the feedback's history list; appendFeedback adds a record to that history and
     * then notifies this adapter.
     */
    private FeedbackRecordAdapter adapter;
    /**
     * Panel holding the re-add and append buttons; while the user writes an append it is hidden
     * and rlAppend is shown instead, and the confirm and back buttons swap them back.
     */
    private RelativeLayout rlSolution;
    private Button btnReAdd;
    private Button btnAppend;
    private RelativeLayout rlAppend;
    private EditText etAppendDescription;
    /**
     * Set only after an append succeeds; the close button and onBackPressed read it to decide
     * whether the caller gets RESULT_OK.
     */
    private boolean needRefreshList;

    @Override
    public void initView() {
        setContentView(FFCSUtils.getLayoutIdFromResource(this,"ffcs_activity_feedback"));
        // Closing through the title button does the same as onBackPressed, so the list reloads
        // only when an append actually went through.
        FFCSUtils.findView(this,"ffcs_title_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (needRefreshList) {
                    FeedbackActivity.this.setResult(Activity.RESULT_OK);
                }
                FeedbackActivity.this.finish();
            }
        });
        // findViews runs before the null check below, so the buttons are wired even when there is
        // no feedback to show.
        findViews();
        // The feedback is shared state set by the list screen's onItemClick; with none, initView
        // stops here and headline, history and buttons keep their layout defaults.
        FFFeedback feedback = FFCSAPI.getInstance().getFeedback();
        if (feedback == null) return;
        setHeaderTitle(feedback);

        String deviceModel = feedback.getDeviceModel();
        // The device line is shown only for a non-empty model; otherwise it keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(deviceModel)) {
            TextView tv = FFCSUtils.findView(this,"ffcs_tv_feedback_device");
            tv.setVisibility(View.VISIBLE);
            String device = FFCSUtils.getStringFromResource(this,"ffcs_feedback_device");
            String deviceContent = String.format(Locale.getDefault(),"%s %s",device,deviceModel);
            SpannableString deviceSpan = new SpannableString(deviceContent);
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#464646"));
            // The label and the separating space are black and the model is grey; for a
            // 7-character label and model "X1" the text is 10 long, black on 0..8 and grey on
            // 8..10.
            deviceSpan.setSpan(blackSpan,0,device.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.GRAY);
            deviceSpan.setSpan(greySpan,device.length() + 1,deviceSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(deviceSpan);
        }
        String contactInfo = feedback.getContactInfo();
        // Same two-colour layout as the device line, used for the contact info and shown only when
        // it is non-empty.
        if (!TextUtils.isEmpty(contactInfo)) {
            TextView tv = FFCSUtils.findView(this,"ffcs_tv_feedback_contact");
            tv.setVisibility(View.VISIBLE);
            String contact = FFCSUtils.getStringFromResource(this,"ffcs_feedback_contact");
            String contactContent = String.format(Locale.getDefault(),"%s %s",contact,contactInfo);
            SpannableString contactSpan = new SpannableString(contactContent);
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#464646"));
            contactSpan.setSpan(blackSpan,0,contact.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.GRAY);
            contactSpan.setSpan(greySpan,contact.length() + 1,contactSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(contactSpan);
        }

        FFLog.FFGame.d("history size : " + feedback.getHistory().size());
        RecyclerView rv = FFCSUtils.findView(this,"ffcs_rv_feedback_reply");
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the feedback's own history, so records added later in appendFeedback
        // appear after notifyDataSetChanged.
        adapter = new FeedbackRecordAdapter(this,feedback.getHistory());
        rv.setAdapter(adapter);
        adapter.setHeaderView("ffcs_header_feedback",rv);
        // Runs last, after findViews has looked up rlSolution, btnReAdd and btnAppend, which
        // switchBtns changes.
        switchBtns(feedback);
    }

    /**
     * Looks up the bottom panels by resource name and wires four buttons: append opens the input
     * panel, confirm and back close it, and re-add leaves for the editor.
     */
    private void findViews() {
        rlSolution = FFCSUtils.findView(this,"ffcs_rl_feedback_solution");
        btnReAdd = FFCSUtils.findView(this,"ffcs_btn_feedback_re_add");
        btnAppend = FFCSUtils.findView(this,"ffcs_btn_feedback_append");
        rlAppend = FFCSUtils.findView(this,"ffcs_rl_feedback_append");
        Button btnAppendConfirm = FFCSUtils.findView(this,"ffcs_btn_feedback_confirm");
        Button btnAppendBack = FFCSUtils.findView(this,"ffcs_btn_feedback_append_back");
        etAppendDescription = FFCSUtils.findView(this,"ffcs_et_feedback_append");
        btnAppend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlSolution.setVisibility(View.GONE);
                rlAppend.setVisibility(View.VISIBLE);
            }
        });
        btnReAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new feedback keeps the current one's type, passed through FFCSAPI to
                // EditFeedbackActivity; this detail screen then finishes, so going back from the
                // editor does not return to it.
                FFCSAPI.getInstance().setFeedbackType(FFCSAPI.getInstance().getFeedback().getType());
                Intent intent = new Intent(FeedbackActivity.this,EditFeedbackActivity.class);
                startActivity(intent);
                finish();
            }
        });
        btnAppendConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panels are switched back before the empty check, so a blank or
                // whitespace-only entry only closes the input panel and sends nothing.
                String content = etAppendDescription.getText().toString().trim();
                rlSolution.setVisibility(View.VISIBLE);
                rlAppend.setVisibility(View.GONE);
                if (TextUtils.isEmpty(content)){
                    return;
                }
                appendFeedback(content);
            }
        });
        btnAppendBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSolution.setVisibility(View.VISIBLE);
                rlAppend.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only the listed statuses change visibility; for any other status the views keep whatever
     * state they had. A finished feedback shows re-add and hides append. One awaiting a reply
     * hides both panels because nothing can be added yet. A replied one shows the solution panel
     * and leaves its buttons as they are.
     */
    private void switchBtns(FFFeedback feedback) {
        switch (feedback.getStatus()) {
            case FFFeedback.STATUS_FINISH:
                rlSolution.setVisibility(View.VISIBLE);
                btnReAdd.setVisibility(View.VISIBLE);
                btnAppend.setVisibility(View.GONE);
                break;
            case FFFeedback.STATUS_COMMIT:
            case FFFeedback.STATUS_APPEND:
                rlAppend.setVisibility(View.GONE);
                rlSolution.setVisibility(View.GONE);
                break;
            case FFFeedback.STATUS_REPLY:
            case FFFeedback.STATUS_APPEND_REPLY:
                rlSolution.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置弹出键盘不压缩布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onBackPressed() {
        if (needRefreshList) {
            this.setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Builds "(state) serial detail" with the state part in a colour chosen by status, the serial
     * in near-black and the rest in the content colour. An unlisted status gives an empty state,
     * "()" and the default colour.
     */
    private void setHeaderTitle(FFFeedback feedback) {
        String stateString = "";
        String colorString = "#464646";
        switch (feedback.getStatus()) {
            case FFFeedback.STATUS_FINISH:
                stateString = FFCSUtils.getStringFromResource(this,"ffcs_feedback_status_finish");
                colorString = "#a7a7a7";
                break;
            case FFFeedback.STATUS_COMMIT:
            case FFFeedback.STATUS_APPEND:
                stateString = FFCSUtils.getStringFromResource(this,"ffcs_feedback_status_commit");
                colorString = "#fa4d4d";
                break;
            case FFFeedback.STATUS_REPLY:
            case FFFeedback.STATUS_APPEND_REPLY:
                stateString = FFCSUtils.getStringFromResource(this,"ffcs_feedback_status_reply");
                colorString = "#45a947";
                break;
        }
        String serialNum = feedback.getSerialNum();
        // A null serial becomes empty so the format call and the span arithmetic below still line
        // up.
        if (serialNum == null) {
            serialNum = "";
        }
        String detail = FFCSUtils.getStringFromResource(this,"ffcs_feedback_detail");
        String headLine = String.format(Locale.getDefault(),"(%s) %s %s",stateString,serialNum,detail);
        SpannableString headSpan = new SpannableString(headLine);
        ForegroundColorSpan stateColorSpan = new ForegroundColorSpan(Color.parseColor(colorString));
        // With state "Done" (4) and serial "A12" (3) the headline is "(Done) A12 Detail": the
        // state colour covers 0..6 "(Done)", and black covers 6..11, " A12 " with both spaces.
        headSpan.setSpan(stateColorSpan,0,stateString.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#31302e"));
        headSpan.setSpan(blackSpan,stateString.length() + 2,stateString.length() + serialNum.length() + 4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView headerTitle = FFCSUtils.findView(this,"ffcs_tv_header_title");
        // The base text colour applies to whatever no span covers, which is the detail text at the
        // end.
        headerTitle.setTextColor(FFCSUtils.getColorFromResource(FeedbackActivity.this,"ffcs_color_content"));
        headerTitle.setText(headSpan);
    }

    private void showAppendFail() {
        // Returns when the activity is finishing, because a network reply can arrive after the
        // user has left the screen.
        if(isFinishing()) return;
        final FeedResultDialog.Builder builder = new FeedResultDialog.Builder(this, FeedResultDialog.Builder.DIALOG_TYPE_COMMIT_FAIL);
        String title = FFCSUtils.getStringFromResource(this, "ffcs_hint");
        builder.setCanceledOnTouchOutside(true)
                .setTitle(title)
                .setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                    }
                }).create().show();
    }

    /**
     * Sends content as a new message on the existing feedback ID, with the same type and the
     * current role info. Both callbacks post to the UI thread because they change views and the
     * adapter.
     */
    private void appendFeedback(final String content){
        final FFFeedback feedback = FFCSAPI.getInstance().getFeedback();
        if (feedback == null) return;
        int type=feedback.getType();
        FFRoleInfo roleInfo= FFCSSDK.getInstance().getFFRoleInfo();
        FFCSAPI.getInstance().commitFeedback(this,roleInfo,feedback.getFeedbackID(),type,content,null,"",new FFCSCallBack() {
            @Override
            public void onSuccess(final String result) {
                FeedbackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty response counts as a failure, like a non-success code or an
                        // error.
                        if (TextUtils.isEmpty(result)){
                            FFLog.FFGame.d("提交反馈失败:" + result);
                            showAppendFail();
                        }else {
                            try {
                                FFResult ffResult = new FFResult(result);
                                if (ffResult.getCode() == FFResultCode.RESULT_SUCCESS) {
                                    // On success the status and history are updated locally rather
                                    // than reloaded from the server. The new record carries only
                                    // the description text.
                                    feedback.setStatus(FFFeedback.STATUS_APPEND);
                                    setHeaderTitle(feedback);
                                    switchBtns(feedback);

                                    FFFeedbackInfo info = new FFFeedbackInfo();
                                    info.setDescription(content);
                                    FFFeedbackRecord record = new FFFeedbackRecord();
                                    record.setInfo(info);
                                    feedback.getHistory().add(record);
                                    adapter.notifyDataSetChanged();
                                    // Marks that the list screen's data is now out of date.
                                    needRefreshList = true;
                                }else {
                                    showAppendFail();
                                }
                            } catch (JSONException e) {
                                // A malformed response shows the failure dialog.
                                e.printStackTrace();
                                showAppendFail();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Network errors show the same failure dialog as a rejected append, and the typed
                // text is not kept.
                FeedbackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAppendFail();
                    }
                });
            }
        });
    }


}
