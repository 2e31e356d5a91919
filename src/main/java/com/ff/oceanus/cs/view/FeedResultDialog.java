/*
 * Shows the outcome of a feedback submission. The Builder's type picks the "ffcs_dialog_feed_fail"
 * layout for a failed commit and "ffcs_dialog_feed_success" for every other type; the
 * append-success type also hides the header and replaces the message from a string resource. The
 * dialog has a close icon, which dismisses through the Builder, and a confirm button, which
 * forwards to the optional listener. create() fills the views, makes the dialog cancelable,
 * applies the outside-touch setting and sizes the window by the same rule as FFDialog, while
 * onCreate clears the window background.
 */
package com.ff.oceanus.cs.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ff.oceanus.cs.utils.FFCSUtils;

public class FeedResultDialog extends Dialog {
    public FeedResultDialog(Context context) {
        super(context);
    }

    public FeedResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FeedResultDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static class Builder {

        /**
         * Passed to the constructor; the value decides which layout and message create() uses.
         */
        public static final int DIALOG_TYPE_COMMIT_SUCCESS = 1; //意见提交成功
        public static final int DIALOG_TYPE_COMMIT_FAIL = 2; //意见提交失败
        public static final int DIALOG_TYPE_APPEND_SUCCESS = 3; //意见补充提交成功

        private Context context;
        /**
         * False by default, so a touch outside the dialog does not cancel it unless
         * setCanceledOnTouchOutside(true) is called.
         */
        private boolean canceledOnTouchOutside = false;
        private String title;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private FeedResultDialog dialog;
        private int dlgType = DIALOG_TYPE_COMMIT_SUCCESS;

        public Builder(Context context, int dlgType) {
            this.context = context;
            this.dlgType = dlgType;
        }

        public Builder setCanceledOnTouchOutside(boolean b) {
            this.canceledOnTouchOutside = b;
            return this;
        }

        public Builder setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;

            return this;
        }

        /**
         * Set the Dialog title
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public FeedResultDialog create() {
            // instantiate the dialog
            this.dialog = new FeedResultDialog(context);
            @SuppressLint("InflateParams")
            View layout = null;

            // Any type other than DIALOG_TYPE_COMMIT_FAIL, including unknown values such as 0,
            // gets the success layout.
            if (this.dlgType == DIALOG_TYPE_COMMIT_SUCCESS) {
                layout = LayoutInflater.from(context).inflate(FFCSUtils.getLayoutIdFromResource(context, "ffcs_dialog_feed_success"), null);
            } else if (this.dlgType == DIALOG_TYPE_COMMIT_FAIL) {
                layout = LayoutInflater.from(context).inflate(FFCSUtils.getLayoutIdFromResource(context, "ffcs_dialog_feed_fail"), null);
            } else {
                layout = LayoutInflater.from(context).inflate(FFCSUtils.getLayoutIdFromResource(context, "ffcs_dialog_feed_success"), null);
            }

            TextView tvTitle = FFCSUtils.findView(layout, "ffcs_tv_title");
            ImageView ivTitleClose = FFCSUtils.findView(layout, "ffcs_title_close");
            final TextView tvHeaderTitle = FFCSUtils.findView(layout, "tv_header_title");
            TextView tvMessage = FFCSUtils.findView(layout, "tv_msg");
            // Append success reuses the success layout, with the header hidden and the message
            // replaced by the "ffcs_feedback_commit_success" string.
            if (this.dlgType == DIALOG_TYPE_APPEND_SUCCESS) {
                tvHeaderTitle.setVisibility(View.GONE);
                tvMessage.setText(FFCSUtils.getStringFromResource(context, "ffcs_feedback_commit_success"));
            }

            ivTitleClose.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final android.view.View v) {
                    // Closes whatever dialog the Builder field holds, and only if that dialog is
                    // showing.
                    Builder.this.dismiss();

                }
            });

            Button btnConfirm = FFCSUtils.findView(layout, "bt_confirm");
            // The click only calls the listener; the dialog stays open unless the listener closes
            // it.
            btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            // set the Title
            if (title != null) {
                tvTitle.setText(title);
            }

            // Always cancelable here, so the back key closes the dialog whatever the Builder was
            // given.
            dialog.setCancelable(true);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            if (context instanceof Activity) {
                final Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
                // 设置窗口属性
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // Same sizing as FFDialog: 36% of the display width and 45% of its height,
                    // applied only for an Activity context.
                    params.width = (int) (defaultDisplay.getWidth() * 0.45 * 0.80);
                    params.height = (int) (defaultDisplay.getHeight() * 0.50 * 0.90);
                    params.alpha = 1f;
                    window.setAttributes(params);
                }
            }

            return dialog;
        }

        /**
         * Clears the field after dismissing, so a later close click does nothing until create()
         * runs again.
         */
        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

        }

    }
}
