/*
 * Shows a list of feedback entries in a RecyclerView, one row per FFFeedback, each with a
 * status-coloured summary line and a delete icon. onCreateViewHolder inflates the row layout,
 * looked up by name, and FeedbackHolder finds the row's two views. onBindViewHolder fills those
 * views and wires both click handlers. Row clicks go to the optional ItemClickListener set through
 * setItemClickListener. Deleting asks for confirmation and removes the entry from the shared list
 * at once, then sends the delete request through FFCSAPI and restores the entry if the server
 * refuses it or the request fails.
 */
package com.ff.oceanus.cs.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ff.oceanus.cs.FFCSSDK;
import com.ff.oceanus.cs.entity.FFFeedback;
import com.ff.oceanus.cs.entity.FFResult;
import com.ff.oceanus.cs.net.FFCSAPI;
import com.ff.oceanus.cs.net.FFCSCallBack;
import com.ff.oceanus.cs.statistics.FFResultCode;
import com.ff.oceanus.cs.utils.FFCSUtils;
import com.ff.oceanus.cs.view.FFDialog;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackHolder> {

    /**
     * The hosting activity, used for resource lookups, for the confirmation dialog and for
     * runOnUiThread in the delete callbacks.
     */
    private Activity mContext;
    /**
     * Held by reference, so the removals and restores below change the caller's list directly.
     */
    private List<FFFeedback> mFFFeedbackList;
    /**
     * Optional; row clicks do nothing while it is null.
     */
    private ItemClickListener mItemClickListener;

    public FeedbackAdapter(Activity context, List<FFFeedback> feedbackList) {
        this.mContext = context;
        this.mFFFeedbackList = feedbackList;
    }

    @NonNull
    @Override
    public FeedbackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout is resolved from its resource name through FFCSUtils, so the layout file
        // must carry this exact name.
        int layoutId = FFCSUtils.getLayoutIdFromResource(mContext, "ffcs_item_feedback");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new FeedbackHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackHolder holder, final int position) {
        final FFFeedback feedback = mFFFeedbackList.get(position);
        String statusText = "";
        // Default colour for a status that matches no case below; statusText then stays empty.
        String statusColor = "#464646";
        // Status codes: 0 finished, 2/4 replied, 1/3 submitted
        switch (feedback.getStatus()){
            case FFFeedback.STATUS_FINISH:
                statusText=FFCSUtils.getStringFromResource(mContext, "ffcs_feedback_status_finish");
                statusColor = "#a7a7a7";
                break;
            case FFFeedback.STATUS_REPLY:
            case FFFeedback.STATUS_APPEND_REPLY:
                statusText=FFCSUtils.getStringFromResource(mContext, "ffcs_feedback_status_reply");
                statusColor = "#45a947";
                break;
            case FFFeedback.STATUS_COMMIT:
            case FFFeedback.STATUS_APPEND:
                statusText = FFCSUtils.getStringFromResource(mContext, "ffcs_feedback_status_commit");
                statusColor = "#fa4d4d";
                break;
        }

        //数据赋值
        String serialNum = feedback.getSerialNum()==null ? "" : feedback.getSerialNum();
        // Builds "(status) serial: description". A null serial becomes an empty string so that the
        // span ends below still fall inside the text.
        String description = String.format(Locale.getDefault(),"(%s) %s: %s",statusText,serialNum,feedback.getDescription());
        SpannableString spannableString = new SpannableString( description );
        // Colours the bracketed status. With a 4-character status the end is 4 + 2 = 6, covering
        // "(", the four characters and ")". With an unmatched status the span covers only "()".
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(statusColor)),0,statusText.length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Next colours the space, serial and colon. A status of length 4 and serial "12" give the
        // range 6 to 4 + 2 + 4 = 10, which is " 12:". The description after it keeps the view's
        // own colour.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#31302e")),statusText.length()+2,statusText.length()+serialNum.length()+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvDescription.setText(spannableString);

        //点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener!=null){
                    mItemClickListener.onItemClick(v,position,feedback);
                }
            }
        });

        //删除监听
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FFDialog.Builder builder = new FFDialog.Builder(mContext);
                String prompt = FFCSUtils.getStringFromResource(mContext, "ffcs_feedback_list_prompt_delete_alert_prompt");
                String yes = FFCSUtils.getStringFromResource(mContext, "ffcs_yes");
                String no = FFCSUtils.getStringFromResource(mContext, "ffcs_no");
                String hint = FFCSUtils.getStringFromResource(mContext, "ffcs_hint");
                // The "yes" label sits on the negative button and runs the delete; the "no" label
                // on the positive button only dismisses the dialog.
                builder.setMessageHeader(prompt).setTitle(hint).setNegativeButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed and the list redrawn before the request is sent;
                        // a delete that is refused or fails puts it back.
                        builder.dismiss();
                        //删除
                        mFFFeedbackList.remove(position);
                        notifyDataSetChanged();
                        // Sends the role info from FFCSSDK and the entry's id. Each callback posts
                        // its work with runOnUiThread before it touches the list or the adapter.
                        FFCSAPI.getInstance().deleteFeedback(FFCSSDK.getInstance().getFFRoleInfo(), feedback.getFeedbackID(), new FFCSCallBack() {
                            @Override
                            public void onSuccess(String entity) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Parses the server reply; only RESULT_SUCCESS leaves
                                            // the entry removed.
                                            FFResult ffResult = new FFResult(entity);
                                            if (ffResult.getCode()==FFResultCode.RESULT_SUCCESS){
                                                String text = FFCSUtils.getStringFromResource(mContext, "ffcs_delete_success");
                                                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                                            }else{
                                                // Math.min clamps the index. If the list has shrunk
                                                // to one entry since the removal at position 2,
                                                // min(2, 1) = 1 appends the entry at the end instead
                                                // of throwing.
                                                mFFFeedbackList.add(Math.min(position, mFFFeedbackList.size()), feedback);
                                                notifyDataSetChanged();
                                                String text = FFCSUtils.getStringFromResource(mContext, "ffcs_delete_failed");
                                                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            // A reply that cannot be parsed is handled like a
                                            // refusal: the entry is restored and the exception
                                            // message is shown.
                                            e.printStackTrace();
                                            mFFFeedbackList.add(Math.min(position, mFFFeedbackList.size()), feedback);
                                            notifyDataSetChanged();
                                            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(final String errorInfo) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On a request error the entry is restored in the same
                                        // way, and the error text from the callback is shown.
                                        mFFFeedbackList.add(Math.min(position, mFFFeedbackList.size()), feedback);
                                        notifyDataSetChanged();
                                        Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }).setPositiveButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            builder.dismiss();
                    }
                }).create().show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of failing.
        return mFFFeedbackList!=null ? mFFFeedbackList.size() : 0;
    }

    /**
     * Holds the description text and the delete icon, found by resource name through
     * FFCSUtils.findView.
     */
    static class FeedbackHolder extends RecyclerView.ViewHolder{
        TextView tvDescription;
        ImageView ivDelete;
        private FeedbackHolder(@NonNull View itemView) {
            super(itemView);
            tvDescription = FFCSUtils.findView(itemView,"ffcs_item_feedback_description");
            ivDelete = FFCSUtils.findView(itemView, "ffcs_item_feedback_delete");
        }
    }

    public interface ItemClickListener{
        /**
         * Receives the clicked row view, its position at bind time and that row's feedback.
         */
        void onItemClick(View itemView, int position, FFFeedback feedback);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
