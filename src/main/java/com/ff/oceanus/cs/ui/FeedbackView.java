/*
 * Shows one feedback item, the one currently stored on the API singleton. It draws a
 * status-colored header, optional device and contact lines, the reply history and action panels
 * chosen by the feedback's status. Appending text sends it through commitFeedback. On success the
 * local feedback's status becomes STATUS_APPEND, the header and panels are redrawn, a record is
 * added to the history and the adapter is notified. A successful append sets needRefreshList, so
 * close or back then asks the SDK to refresh the feedback list. Re-add closes this view and opens
 * the edit screen with the same feedback type.
 */
package com.ff.oceanus.cs.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FeedbackView extends RelativeLayout implements BaseUI {

    private RelativeLayout rlSolution;
    private Button btnReAdd;
    private Button btnAppend;
    private RelativeLayout rlAppend;
    private EditText etAppendDescription;
    private FeedbackRecordAdapter adapter;
    /**
     * Set only after a successful append, and read on close and back.
     */
    private boolean needRefreshList;

    public FeedbackView(Context context) {
        super(context);
    }

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Uses the same sizing as the list view: 80% of the container's width and 90% of its height,
     * so an unlaid-out container gives 0x0.
     */
    public static FeedbackView newInstance(ViewGroup container) {
        FeedbackView self = (FeedbackView) LayoutInflater.from(container.getContext()).
                inflate(FFCSUtils.getLayoutIdFromResource(container.getContext(), "ffcs_view_feedback"), container, false);
        RelativeLayout rl = self.findViewById(FFCSUtils.getIdFromResource(container.getContext(), "rl_content_feedback"));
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
        initView();
    }

    /**
     * Runs from onFinishInflate. Listeners are always wired, but with no current feedback the
     * content views stay as inflated and adapter stays null.
     */
    public void initView() {
        FFCSUtils.findView(this, "ffcs_title_close").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FFCSSDK.getInstance().removeFeedbackView();
                if (needRefreshList) {
                    FFCSSDK.getInstance().refreshFeedbackList();
                }
            }
        });

        findViews();
        FFFeedback feedback = FFCSAPI.getInstance().getFeedback();
        if (feedback == null) {
            return;
        }

        // The header text depends on status, so setHeaderTitle runs again after an append.
        setHeaderTitle(feedback);

        String device = feedback.getDeviceModel();
        if (!TextUtils.isEmpty(device)) {
            TextView tvFeedbackDevice = FFCSUtils.findView(this, "ffcs_tv_feedback_device");
            tvFeedbackDevice.setVisibility(VISIBLE);
            String feedbackDevice = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_device");
            // The label and the value are joined by one space. The first span runs to label length
            // + 1, taking the label and that space, and the rest gets the second color. For
            // example, label "Dev" and value "X1" give "Dev X1": span 0..4 is "Dev " and span 4..6
            // is "X1".
            String text = String.format(Locale.getDefault(), "%s %s", feedbackDevice, device);
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#464646")), 0, feedbackDevice.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.GRAY), feedbackDevice.length() + 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvFeedbackDevice.setText(ss);
        }

        String contact = feedback.getContactInfo();
        if (!TextUtils.isEmpty(contact)) {
            TextView tvFeedbackContact = FFCSUtils.findView(this, "ffcs_tv_feedback_contact");
            tvFeedbackContact.setVisibility(VISIBLE);
            String feedbackContact = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_contact");
            // Same layout as the device line: the label and its space get the first color, the
            // contact value the second.
            String text = String.format(Locale.getDefault(), "%s %s", feedbackContact, contact);
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#464646")), 0, feedbackContact.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.GRAY), feedbackContact.length() + 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvFeedbackContact.setText(ss);
        }

        // getHistory() is used directly here and below, so it must not be null.
        FFLog.FFGame.d("history size : " + feedback.getHistory().size());
        RecyclerView rvFeedbackReply = FFCSUtils.findView(this, "ffcs_rv_feedback_reply");
        rvFeedbackReply.setLayoutManager(new LinearLayoutManager(getContext()));
        // appendFeedback later adds to feedback.getHistory() and calls notifyDataSetChanged on
        // this adapter to show the new record.
        adapter = new FeedbackRecordAdapter(getContext(), feedback.getHistory());
        rvFeedbackReply.setAdapter(adapter);
        adapter.setHeaderView("ffcs_header_feedback", rvFeedbackReply);

        // Runs last, after findViews has set the panel fields it toggles.
        switchBtns(feedback);
    }

    private void findViews() {
        rlSolution = FFCSUtils.findView(this, "ffcs_rl_feedback_solution");
        btnReAdd = FFCSUtils.findView(this, "ffcs_btn_feedback_re_add");
        btnAppend = FFCSUtils.findView(this, "ffcs_btn_feedback_append");
        rlAppend = FFCSUtils.findView(this, "ffcs_rl_feedback_append");
        Button btnAppendConfirm = FFCSUtils.findView(this, "ffcs_btn_feedback_confirm");
        Button btnAppendBack = FFCSUtils.findView(this, "ffcs_btn_feedback_append_back");
        etAppendDescription = FFCSUtils.findView(this, "ffcs_et_feedback_append");

        // Append swaps the solution panel for the text-entry panel.
        btnAppend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSolution.setVisibility(GONE);
                rlAppend.setVisibility(VISIBLE);
            }
        });

        btnReAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FFCSSDK.getInstance().removeFeedbackView();
                // getFeedback() is used without a null check. The feedback's type is stored on the
                // API singleton before the edit screen opens.
                FFCSAPI.getInstance().setFeedbackType(FFCSAPI.getInstance().getFeedback().getType());
                FFCSSDK.getInstance().switchToFeedEdit();
            }
        });

        btnAppendConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panels are restored before the empty check, so blank or whitespace-only
                // input just closes the append panel without a request. The typed text is not
                // cleared.
                String description = etAppendDescription.getText().toString().trim();
                rlSolution.setVisibility(VISIBLE);
                rlAppend.setVisibility(GONE);
                if (TextUtils.isEmpty(description)) {
                    return;
                }
                appendFeedback(description);
            }
        });

        btnAppendBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSolution.setVisibility(VISIBLE);
                rlAppend.setVisibility(GONE);
            }
        });
    }

    /**
     * FINISH shows the solution panel with only re-add visible. COMMIT and APPEND hide both
     * panels. REPLY and APPEND_REPLY show the solution panel and leave the button visibility as it
     * is. Any other status changes nothing.
     */
    private void switchBtns(FFFeedback feedback) {
        switch (feedback.getStatus()) {
            case FFFeedback.STATUS_FINISH:
                rlSolution.setVisibility(VISIBLE);
                btnReAdd.setVisibility(VISIBLE);
                btnAppend.setVisibility(GONE);
                break;
            case FFFeedback.STATUS_COMMIT:
            case FFFeedback.STATUS_APPEND:
                rlAppend.setVisibility(GONE);
                rlSolution.setVisibility(GONE);
                break;
            case FFFeedback.STATUS_APPEND_REPLY:
                rlSolution.setVisibility(VISIBLE);
                break;
            case FFFeedback.STATUS_REPLY:
                rlSolution.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Builds "(status) serial detail". The first span covers "(status)" and the second covers "
     * serial " with its spaces on both sides. For example, status "Done" and serial "A12" give
     * "(Done) A12 Detail": span 0..6 is "(Done)" and span 6..11 is " A12 ". An unknown status
     * keeps the empty text and default color, and its span covers "()".
     */
    private void setHeaderTitle(FFFeedback feedback) {
        String status = "";
        String color = "#464646";
        switch (feedback.getStatus()) {
            case FFFeedback.STATUS_FINISH:
                status = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_status_finish");
                color = "#a7a7a7";
                break;
            case FFFeedback.STATUS_COMMIT:
                status = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_status_commit");
                color = "#fa4d4d";
                break;
            case FFFeedback.STATUS_APPEND:
                status = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_status_commit");
                color = "#fa4d4d";
                break;
            case FFFeedback.STATUS_APPEND_REPLY:
                status = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_status_reply");
                color = "#45a947";
                break;
            case FFFeedback.STATUS_REPLY:
                status = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_status_reply");
                color = "#45a947";
                break;
        }

        String serialNum = feedback.getSerialNum();
        // A null serial becomes empty so the span lengths below still add up.
        if (serialNum == null) {
            serialNum = "";
        }
        String detail = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_detail");
        String text = String.format(Locale.getDefault(), "(%s) %s %s", status, serialNum, detail);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, status.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#31302e")), status.length() + 2, status.length() + serialNum.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView headerTitle = FFCSUtils.findView(this, "ffcs_tv_header_title");
        // The base text color applies to the detail part, which no span covers.
        headerTitle.setTextColor(FFCSUtils.getColorFromResource(getContext(), "ffcs_color_content"));
        headerTitle.setText(ss);
    }

    /**
     * A commit-fail dialog titled with the hint string. Its positive button and a touch outside
     * both close it.
     */
    private void showAppendFail() {
        final FeedResultDialog.Builder builder = new FeedResultDialog.Builder(getContext(), FeedResultDialog.Builder.DIALOG_TYPE_COMMIT_FAIL);
        String title = FFCSUtils.getStringFromResource(getContext(), "ffcs_hint");
        builder.setCanceledOnTouchOutside(true).setTitle(title).
                setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                    }
                }).create().show();
    }

    /**
     * Re-reads the current feedback instead of keeping it from initView. With none set, nothing is
     * sent.
     */
    private void appendFeedback(final String description) {
        final FFFeedback feedback = FFCSAPI.getInstance().getFeedback();
        if (feedback == null) {
            return;
        }
        int type = feedback.getType();
        FFRoleInfo roleInfo = FFCSSDK.getInstance().getFFRoleInfo();
        // The append is sent as a commit carrying the existing feedback id and type plus the new
        // description.
        FFCSAPI.getInstance().commitFeedback(getContext(), roleInfo, feedback.getFeedbackID(), type, description, null, "", new FFCSCallBack() {
            @Override
            public void onSuccess(final String result) {
                FFCSSDK.getInstance().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // An empty response counts as a failure without being parsed.
                        if (TextUtils.isEmpty(result)) {
                            FFLog.FFGame.d("提交反馈失败:" + result);
                            FeedbackView.this.showAppendFail();
                            return;
                        }
                        try {
                            FFResult ffResult = new FFResult(result);
                            if (ffResult.getCode() == FFResultCode.RESULT_SUCCESS) {
                                // The status must be set before setHeaderTitle and switchBtns so
                                // both reflect it. With STATUS_APPEND both panels become hidden.
                                feedback.setStatus(FFFeedback.STATUS_APPEND);
                                setHeaderTitle(feedback);
                                switchBtns(feedback);
                                // 封装进记录里
                                FFFeedbackInfo info = new FFFeedbackInfo();
                                info.setDescription(description);
                                FFFeedbackRecord feedbackRecord = new FFFeedbackRecord();
                                feedbackRecord.setInfo(info);
                                feedback.getHistory().add(feedbackRecord);
                                adapter.notifyDataSetChanged();
                                needRefreshList = true;
                            } else {
                                FeedbackView.this.showAppendFail();
                            }
                        } catch (JSONException e) {
                            // A parse error leaves the view unchanged and shows the failure dialog.
                            e.printStackTrace();
                            FeedbackView.this.showAppendFail();
                        }
                    }
                });

            }

            @Override
            public void onError(String errorInfo) {
                // Any network error shows the same failure dialog, and the view is left unchanged.
                FFCSSDK.getInstance().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        FeedbackView.this.showAppendFail();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does the same as the close button: removes the view and refreshes the list only after an
        // append.
        FFCSSDK.getInstance().removeFeedbackView();
        if (needRefreshList) {
            FFCSSDK.getInstance().refreshFeedbackList();
        }
    }
}
