/*
 * Shows the record history of one feedback entry: an optional header row, then one row per
 * FFFeedbackRecord. getItemCount and getItemViewType count the header at position 0, and
 * onBindViewHolder shifts positions by one to index the records. Record rows show their
 * description and reply sections only when those are present. The header row loads the current
 * feedback's images from FFCSAPI into image views named by index. setHeaderView needs mContext to
 * be set first, either by the two-argument constructor or by an earlier onCreateViewHolder.
 */
package com.ff.oceanus.cs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ff.oceanus.cs.FFCSSDK;
import com.ff.oceanus.cs.entity.FFFeedbackRecord;
import com.ff.oceanus.cs.net.FFCSAPI;
import com.ff.oceanus.cs.utils.DisplayUtils;
import com.ff.oceanus.cs.utils.FFCSUtils;

import java.util.List;
import java.util.Locale;

public class FeedbackRecordAdapter extends RecyclerView.Adapter<FeedbackRecordAdapter.ViewHolder> {

    private List<FFFeedbackRecord> mFeedbackRecords;
    private Context mContext;
    /**
     * Null means there is no header; each position calculation checks it.
     */
    private View mHeaderView;
    private static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * Read only at bind time, so a change affects only rows bound afterwards.
     */
    private boolean mPaddingEnabled;

    public FeedbackRecordAdapter(List<FFFeedbackRecord> feedbackRecords) {
        this.mFeedbackRecords = feedbackRecords;
    }

    public FeedbackRecordAdapter(Context context, List<FFFeedbackRecord> feedbackRecords) {
        this.mContext = context;
        this.mFeedbackRecords = feedbackRecords;
    }

    public void setHeaderView(String resName, RecyclerView parent){
        int layoutId = FFCSUtils.getLayoutIdFromResource(mContext, resName);
        // Inflates the header once; this single view is reused for the header row.
        mHeaderView = LayoutInflater.from(mContext).inflate(layoutId,parent,false);
        // Announces one new item at position 0, which shifts the records down by one.
        notifyItemInserted(0);
    }

    public void removeHeaderView(){
        if (null!=mHeaderView){
            mHeaderView=null;
            // Removing the header shifts every record up one position, so the whole list is
            // redrawn.
            notifyDataSetChanged();
        }
    }

    public void setPadding(boolean enable){
        this.mPaddingEnabled = enable;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflateView;
        // Takes the context from the parent, which also sets it when the one-argument constructor
        // was used.
        mContext = parent.getContext();
        if (viewType == VIEW_TYPE_HEADER){
            // The header holder wraps the view inflated in setHeaderView, not a new one.
            inflateView = mHeaderView;
        }else {
            int layoutId = FFCSUtils.getLayoutIdFromResource(mContext, "ffcs_item_feedback_record");
            inflateView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        return new ViewHolder(inflateView,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_DEFAULT){
            int recordIndex;
            if (mHeaderView != null){
                // With a header, position 2 maps to record 1. Position 0 is the header itself, and
                // the early return guards that case.
                recordIndex = position - 1;
                if (position == 0) return;
            } else {
                recordIndex = position;
            }
            FFFeedbackRecord feedbackRecord = mFeedbackRecords.get(recordIndex);
            if (feedbackRecord.getInfo()!=null){
                // The first record gets the detail title and every later one the append title.
                if (recordIndex!=0){
                    String text = FFCSUtils.getStringFromResource(mContext, "ffcs_feedback_append_title");
                    holder.mTvDesType.setText(text);
                }else{
                    String text = FFCSUtils.getStringFromResource(mContext, "ffcs_feedback_detail_title");
                    holder.mTvDesType.setText(text);
                }
                holder.layoutDescription.setVisibility(View.VISIBLE);
                holder.tvDescription.setText(feedbackRecord.getInfo().getDescription());
            }else{
                holder.layoutDescription.setVisibility(View.GONE);
            }

            if (feedbackRecord.getReply()!=null){
                holder.layoutReply.setVisibility(View.VISIBLE);
                holder.tvReply.setText(feedbackRecord.getReply().getGmContent());
            }else{
                holder.layoutReply.setVisibility(View.GONE);
            }

            // Adds 40dp of bottom padding, only on the last row and only after setPadding(true);
            // a recycled row loses it.
            if (position==getItemCount()-1){
                if (mPaddingEnabled)
                    holder.tvDescription.setPadding(0,0,0, DisplayUtils.dipToPx(mContext,40));
            } else {
                holder.tvDescription.setPadding(0,0,0,0);
            }
        }else if (viewType == VIEW_TYPE_HEADER){
            //对图片进行相关的处理，设置Image
            if (FFCSAPI.getInstance().getFeedback()==null) return;
            String[] imgs = FFCSAPI.getInstance().getFeedback().getImgs();
            if (imgs!=null&&imgs.length>0){
                for (int i=0;i<imgs.length;i++){
                    // Each image path is joined to the API host to form the full URL.
                    String url = FFCSAPI.getInstance().getHost() + imgs[i];
                    // Image i goes into the header view named ffcs_feedback_img0,
                    // ffcs_feedback_img1 and so on, so the header layout needs one such view per
                    // image index.
                    String resName = String.format(Locale.getDefault(),"ffcs_feedback_img%d",i);
                    final ImageView imageView = FFCSUtils.findView(mHeaderView,resName);
                    imageView.setVisibility(View.VISIBLE);
                    // A white placeholder shows while Glide loads the image.
                    Glide.with(mContext).load(url).placeholder(new ColorDrawable(Color.WHITE)).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the preview with the full URL of the tapped image.
                            FFCSSDK.getInstance().switchToImgPreview(url);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int size = mFeedbackRecords!=null ? mFeedbackRecords.size() : 0;
        // The header adds one row, so 3 records give a count of 4.
        if (null != mHeaderView) return size + 1;
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if ( position == 0 && null != mHeaderView) return VIEW_TYPE_HEADER;
        return VIEW_TYPE_DEFAULT;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout layoutDescription;
        private LinearLayout layoutReply;
        private TextView tvDescription;
        private TextView tvReply;
        TextView mTvDesType;
        TextView mTvReplyType;
        ViewHolder(View view, int viewType){
            super(view);
            // Header holders skip these lookups, so their fields stay null; only record rows use
            // them.
            if (viewType == VIEW_TYPE_DEFAULT) {
                layoutDescription = FFCSUtils.findView(view, "ffcs_feedback_record_description_ll");
                layoutReply = FFCSUtils.findView(view, "ffcs_feedback_record_reply_ll");
                tvDescription = FFCSUtils.findView(view, "ffcs_feedback_record_description");
                tvReply = FFCSUtils.findView(view, "ffcs_feedback_record_reply");
                mTvDesType = FFCSUtils.findView(view,"tv_des_type");
                mTvReplyType = FFCSUtils.findView(view,"tv_reply_type");
            }
        }
    }
}
