/*
 * Feeds a grid of image thumbnails from a list of paths, where the entry "ffcs_icon_add" stands
 * for an add button rather than an image. getView reuses cells through an ImageHolder stored in
 * each view's tag and loads each picture with Glide. It attaches a remove button to real images
 * only. Removing an image edits the list in place and refreshes the grid, then tells the optional
 * OnItemDeleteClickListener which index was removed.
 */
package com.ff.oceanus.cs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ff.oceanus.cs.listener.OnItemDeleteClickListener;
import com.ff.oceanus.cs.utils.DisplayUtils;
import com.ff.oceanus.cs.utils.FFCSUtils;
import com.ff.oceanus.cs.utils.FFLog;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * 5dp converted to pixels once in the constructor; used as the inset around the add icon.
     */
    private int mPadding;
    /**
     * Held by reference, so removals here change the caller's list.
     */
    private List<String> mImagePathList;
    private OnItemDeleteClickListener mDeleteListener;


    public ImageAdapter(Context context, List<String> imagePathList){
        this.mContext = context;
        this.mImagePathList = imagePathList;
        mPadding = DisplayUtils.dipToPx(this.mContext,5);
    }

    public void setImagePathList(List<String> imagePathList){
        // Swaps the list without notifying; call notifyDataSetChanged afterwards to redraw.
        mImagePathList = imagePathList;
    }

    public void setOnDeleteListener(OnItemDeleteClickListener deleteListener){
        this.mDeleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return mImagePathList.size();
    }

    @Override
    public Object getItem(int i) {
        return mImagePathList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ImageHolder imageHolder;
        View result;
        // A new cell is inflated and its two views are cached in a holder stored in the tag; a
        // recycled cell reuses that holder.
        if (convertView==null){
            imageHolder = new ImageHolder();
            int layoutId = FFCSUtils.getLayoutIdFromResource(mContext, "ffcs_item_image");
            result = LayoutInflater.from(mContext).inflate(layoutId,viewGroup,false);
            imageHolder.imageView = FFCSUtils.findView(result,"ffcs_item_gv_image");
            imageHolder.imageRemove = FFCSUtils.findView(result,"ffcs_item_gv_image_remove");
            result.setTag(imageHolder);
        }else{
            result = convertView;
            imageHolder = (ImageHolder) result.getTag();
        }
        // Cells at position 3 and beyond hide both views, so at most three cells show anything; a
        // recycled hidden cell shows its image again.
        if (i>=3){
            imageHolder.imageView.setVisibility(View.GONE);
            imageHolder.imageRemove.setVisibility(View.GONE);
            return result;
        }
        imageHolder.imageView.setVisibility(View.VISIBLE);
        // The sentinel entry draws the add icon, stretched with padding, and shows no remove
        // button.
        if ("ffcs_icon_add".equals(getItem(i))){
            int iconResId = FFCSUtils.getDrawableFromResource(mContext, "ffcs_icon_add");
            imageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageHolder.imageView.setPadding(mPadding,mPadding,mPadding,mPadding);
            Glide.with(mContext).load(iconResId).into(imageHolder.imageView);
            imageHolder.imageRemove.setVisibility(View.GONE);
        }else{
            // Real images reset the padding and scale type that a recycled add cell may have left.
            imageHolder.imageView.setPadding(0,0,0,0);
            imageHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            Glide.with(mContext).load(mImagePathList.get(i)).into(imageHolder.imageView);
            imageHolder.imageRemove.setVisibility(View.VISIBLE);
            imageHolder.imageRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FFLog.FFGame.d("click :"+i);
                    // Removes the entry at the index captured in this getView call, then redraws
                    // before the listener is told.
                    mImagePathList.remove(i);
                    notifyDataSetChanged();
                    if (null != mDeleteListener){
                        mDeleteListener.onItemDeleteClick(imageHolder.imageView,i);
                    }
                }
            });
        }
        return result;
    }

    private static class ImageHolder{
        private ImageView imageView;
        private ImageView imageRemove;
    }
}
