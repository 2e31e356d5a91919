/*
 * Full-screen image preview on a black background that loads a path with Glide and removes itself
 * through the SDK when tapped or on back.
 */
package com.ff.oceanus.cs.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ff.oceanus.cs.FFCSSDK;

public class ImgPreviewView extends ImageView implements BaseUI {
    public ImgPreviewView(Context context) {
        super(context);
        init();
    }

    public ImgPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FFCSSDK.getInstance().removeImgPreview();
            }
        });
    }

    /**
     * Glide loads the path into this view asynchronously, so the image may appear after the
     * preview is already shown.
     */
    public void setImagePath(String path) {
        Glide.with(getContext()).load(path).into(this);
    }

    @Override
    public void onBackPressed() {
        FFCSSDK.getInstance().removeImgPreview();
    }
}
