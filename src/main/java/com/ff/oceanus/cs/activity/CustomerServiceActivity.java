/*
 * Customer-service hub. initView wires a close button, an outer root that also closes the screen,
 * a help entry and four entries that open feedback screens. Each feedback entry stores its type in
 * the FFCSAPI singleton before starting the next screen. EditFeedbackActivity reads the type back
 * from there rather than from the Intent.
 */
package com.ff.oceanus.cs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ff.oceanus.cs.net.FFCSAPI;
import com.ff.oceanus.cs.utils.FFCSUtils;
import com.ff.oceanus.cs.utils.FFLog;

/**
 * 客服中心
 */
public class CustomerServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(FFCSUtils.getLayoutIdFromResource(this, "ffcs_activity_customer_service"));

        findViewById(FFCSUtils.getIdFromResource(this, "ffcs_title_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //登录异常处理
        setListener("ffcs_ll_login_abnormal",1, EditFeedbackActivity.class);
        //游戏BUG
        setListener("ffcs_ll_bug",2, EditFeedbackActivity.class);
        //提点建议
        setListener("ffcs_ll_suggest",3, EditFeedbackActivity.class);
        //反馈列表
        setListener("ffcs_ll_feedback",3, FeedbackListActivity.class);

        RelativeLayout rootView = FFCSUtils.findView(this, "ll_root");
        //响应外围点击关闭窗口
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //使用帮助
        findViewById(FFCSUtils.getIdFromResource(this, "ll_using_help")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerServiceActivity.this,UsingHelpActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The layout is looked up by resource-name string. It gets a press-scale effect and a click
     * handler that records feedbackType and opens cls.
     */
    private void setListener(String id, final int feedbackType, final Class<?> cls) {
        final LinearLayout layout = FFCSUtils.findView(this, id);
        FFCSUtils.findView(this, id).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FFLog.FFGame.d("event : " + event.getAction());
                // The entry shrinks to 75% on a press and returns to full size on any other
                // action, such as move, up or cancel, so a drag off the entry also restores it.
                if(event.getAction() != MotionEvent.ACTION_DOWN)
                {
                    layout.setScaleX(1.0f);
                    layout.setScaleY(1.0f);
                }else
                {
                    layout.setScaleX(0.75f);
                    layout.setScaleY(0.75f);
                }
                // Returning false leaves the touch unconsumed, so the click listener set below
                // still receives the tap.
                return false;
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is written before startActivity so that the opened screen can read it
                // when it submits.
                FFCSAPI.getInstance().setFeedbackType(feedbackType);
                Intent intent = new Intent(CustomerServiceActivity.this, cls);
                startActivity(intent);
            }
        });

    }
}
