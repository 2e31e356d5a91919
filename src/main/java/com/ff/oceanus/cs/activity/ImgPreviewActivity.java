/*
 * Shows one image full screen: start() puts the image path in the intent, initData loads it into
 * the ImageView with Glide, and tapping the image closes the screen.
 */
package com.ff.oceanus.cs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ff.oceanus.cs.utils.FFCSUtils;

public class ImgPreviewActivity extends BaseActivity {
    private ImageView mIvPreview;

    /**
     * The "imgPath" extra key written here must match the one initData reads.
     */
    public static void start(Context context,String imgPath){
        Intent intent = new Intent(context,ImgPreviewActivity.class);
        intent.putExtra("imgPath",imgPath);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        // initData draws into mIvPreview, so initView must have set that view before this point.
        initData();
    }

    @Override
    public void initView() {
        setContentView(FFCSUtils.getLayoutIdFromResource(this,"ffcs_activity_preview_img"));
        mIvPreview = FFCSUtils.findView(this,"iv_preview");
        mIvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        final String imgPath = getIntent().getStringExtra("imgPath");
        Glide.with(this)
                .load(imgPath)
                .into(mIvPreview);
    }
}
