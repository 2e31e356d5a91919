/*
 * Builds the customer-service menu overlay and sends each tap to the FFCSSDK singleton, which
 * swaps screens. newInstance inflates the layout and sizes its content box from the parent.
 * Inflation then triggers onFinishInflate, which wires the close, outside-box, usage-help and four
 * feedback-category controls. A category tap first stores its type in FFCSAPI, so that the next
 * screen (edit form or feedback list) can read it.
 */
package com.ff.oceanus.cs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ff.oceanus.cs.FFCSSDK;
import com.ff.oceanus.cs.net.FFCSAPI;
import com.ff.oceanus.cs.utils.ClickUtil;
import com.ff.oceanus.cs.utils.FFCSUtils;
import com.ff.oceanus.cs.utils.FFLog;

/**
 * @describe:客服
 */
public class CustomerServiceView extends RelativeLayout implements BaseUI {

    public CustomerServiceView(Context context) {
        super(context);
    }

    public CustomerServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //加载具体的模块页面
    public static CustomerServiceView newInstance(ViewGroup parent) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final int contentId = FFCSUtils.getLayoutIdFromResource(context, "ffcs_view_customer_service");
        final CustomerServiceView customerServiceView
                = (CustomerServiceView) inflater.inflate(contentId, parent, false);

        final RelativeLayout llRoot = customerServiceView.findViewById(FFCSUtils.getIdFromResource(context, "ll_root"));
        final ViewGroup.LayoutParams rootLinearLayoutParams = llRoot.getLayoutParams();
        rootLinearLayoutParams.width = (int) (parent.getWidth() * 0.8);
        rootLinearLayoutParams.height = (int) (parent.getHeight() * 0.90);
        llRoot.setLayoutParams(rootLinearLayoutParams);

        return customerServiceView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A click listener, even an empty one, makes the overlay clickable, so taps on its blank
        // area are consumed and do not reach views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Runs after super.onFinishInflate so that the child views exist for the lookups.
        initView();
    }

    private void initView() {
        findViewById(FFCSUtils.getIdFromResource(getContext(), "ffcs_title_close"))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFastClick filters rapid repeat taps, so a double tap does not close
                        // twice.
                        if (!ClickUtil.isFastClick()) {
                            FFCSSDK.getInstance().removeCustomerServiceView();
                        }
                    }
                });
        // Types 1 to 3 open the edit form and 4 opens the feedback list, as dispatched in
        // setListener.
        setListener("ffcs_ll_login_abnormal", 1);
        setListener("ffcs_ll_bug", 2);
        setListener("ffcs_ll_suggest", 3);
        setListener("ffcs_ll_feedback", 4);

        RelativeLayout rootView = FFCSUtils.findView(this, "ll_root");
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastClick()) {
                    FFCSSDK.getInstance().removeCustomerServiceView();
                }
            }
        });

        View usingHelpLayout = findViewById(FFCSUtils.getIdFromResource(getContext(), "ll_using_help"));
        usingHelpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastClick()) {
                    FFCSSDK.getInstance().switchToUsingHelp();
                }
            }
        });
    }

    /**
     * Adds press feedback and the type-specific click action to the category row whose resource
     * name is id.
     */
    private void setListener(String id, final int type) {
        final LinearLayout layout = FFCSUtils.findView(this, id);
        FFCSUtils.findView(this, id).setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FFLog.FFGame.d("event : " + event.getAction());
                // The row shrinks to 75% on press and returns to full size on any other action,
                // including move and cancel.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layout.setScaleX(0.75f);
                    layout.setScaleY(0.75f);
                } else {
                    layout.setScaleX(1.0f);
                    layout.setScaleY(1.0f);
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before switching, because the next screen reads the type back from
                // FFCSAPI; an unknown type is stored but changes no screen.
                FFCSAPI.getInstance().setFeedbackType(type);
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                        FFCSSDK.getInstance().switchToFeedEdit();
                        break;
                    case 4:
                        FFCSSDK.getInstance().switchToFeedbackList();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back closes the overlay at once, without the fast-click check.
        FFCSSDK.getInstance().removeCustomerServiceView();
    }
}
