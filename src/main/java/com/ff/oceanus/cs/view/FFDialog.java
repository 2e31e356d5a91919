/*
 * Builds a dialog from the "ffcs_dialog" layout. The Builder setters store a title, message,
 * header, button texts and listeners, optional per-button countdowns and a close listener.
 * create() inflates the layout, fills and wires its views, then sizes the window from the hosting
 * Activity's display. Setters must run before create(), because create() reads the fields once to
 * decide visibility, text and timers. The Builder keeps the dialog it last built in a field that
 * the close icon and dismiss() clear, and button clicks read that field when they fire; showing
 * the dialog is left to the caller.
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
import android.os.CountDownTimer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ff.oceanus.cs.utils.FFCSUtils;
import com.ff.oceanus.cs.utils.FFLog;

import java.util.Locale;

public class FFDialog extends Dialog {
    public FFDialog(Context context) {
        super(context);
    }

    public FFDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FFDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the window's default background so only the inflated layout's own drawing shows,
        // and only when a window exists.
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static class Builder {

        /**
         * Added to each requested countdown so the first tick, which fires slightly after start,
         * still divides to the full second count: 5000 becomes 5100, so the first label reads 5
         * rather than the 4 that a value just under 5000 would give.
         */
        private static final int COUNT_DOWN_EXTRA = 100;
        /**
         * Tick period of the countdowns, so button labels update once a second.
         */
        private static final int COUNT_DOWN_INTERVAL = 1000;

        private Context context;
        private String title;
        private String message;
        private String messageHeader;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * Zero, the default, means no countdown for that button; the timer setters store the
         * request plus COUNT_DOWN_EXTRA.
         */
        private int positiveDelayMillis;
        private int negativeDelayMillis;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Defaults to false, so unless setCancelable(true) is called the dialog cannot be
         * cancelled by the back key or an outside touch.
         */
        private boolean cancelable;
        private android.view.View.OnClickListener closeListener = null;
        /**
         * Dialog from the latest create() call; the close icon and dismiss() set it back to null,
         * and the button listeners pass its value as it is at click time.
         */
        private FFDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog title
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageHeader(String messageHeader) {
            this.messageHeader = messageHeader;
            return this;
        }

        /**
         * Set the positive button text
         */
        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        /**
         * Set the negative button text
         */
        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }


        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;

            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;

            return this;
        }

        /**
         * Set whether the Dialog is cancelable
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        /**
         * Passing 0 still stores 100, so create() starts a countdown that ends almost at once;
         * only a request of -100 stores 0 and turns the countdown off.
         */
        public Builder setPositiveTimer(int delayMillis) {
            this.positiveDelayMillis = delayMillis + COUNT_DOWN_EXTRA;
            return this;
        }

        public Builder setNegativeTimer(int delayMillis) {
            this.negativeDelayMillis = delayMillis + COUNT_DOWN_EXTRA;
            return this;
        }

        public Builder setCloseListener(android.view.View.OnClickListener closeListener) {
            this.closeListener = closeListener;

            return this;
        }

        /**
         * Each call builds a new FFDialog and overwrites the stored one, so a Builder reused for a
         * second create() loses its handle on the first dialog.
         */
        @SuppressLint("StringFormatInvalid")
        public FFDialog create() {
            // instantiate the dialog
            this.dialog = new FFDialog(context);
            // Captured separately so the close icon dismisses the dialog it was built with, even
            // after the dialog field is reassigned or set to null.
            final FFDialog created = this.dialog;
            // Inflated without a parent, so the root's layout width and height are not applied;
            // when the context is an Activity, the window sizing further down sets the size.
            @SuppressLint("InflateParams")
            View layout = LayoutInflater.from(context).inflate(FFCSUtils.getLayoutIdFromResource(context, "ffcs_dialog"), null);

            // Views are found by resource name through FFCSUtils, so the layout must use exactly
            // these ids.
            TextView tvTitle = FFCSUtils.findView(layout, "ffcs_dialog_title");
            TextView tvMessage = FFCSUtils.findView(layout, "ffcs_dialog_message");
            TextView tvMessageHeader = FFCSUtils.findView(layout, "ffcs_dialog_message_header");
            final Button btnPositive = FFCSUtils.findView(layout, "ffcs_dialog_button_positive");
            final Button btnNegative = FFCSUtils.findView(layout, "ffcs_dialog_button_negative");

            ImageView ivClose = FFCSUtils.findView(layout, "ffcs_dialog_close");
            // Dismisses the dialog it belongs to, then notifies closeListener with the close icon
            // view, then drops the stored dialog.
            ivClose.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(final android.view.View v) {
                    created.dismiss();
                    if (closeListener != null) {
                        closeListener.onClick(v);
                    }
                    dialog = null;
                }
            });

            // set the Title
            if (title != null) {
                // A null title leaves the layout's own text; the message and header follow the
                // same rule.
                tvTitle.setText(title);
            }

            // set the message text
            if (message != null) {
                tvMessage.setText(message);
            }

            if (messageHeader != null) {
                tvMessageHeader.setText(messageHeader);
            }

            // set the NegativeButton
            if (negativeButtonText != null) {
                // The button is shown only when text was given; otherwise GONE removes it from the
                // layout instead of leaving an empty gap.
                btnNegative.setVisibility(android.view.View.VISIBLE);
                btnNegative.setText(negativeButtonText);
                if (negativeDelayMillis != 0) {
                    FFLog.FFGame.d("");
                    // While counting down, the button carries the "ffcs_btn_no" background, the
                    // "ffcs_dialog_retry" color and a label such as "Cancel(3)". onFinish restores
                    // the "ffcs_btn_yes" background, the confirm color, the plain text and
                    // clickability. A 3000 ms request runs for 3100 ms and shows roughly (3), (2),
                    // (1) first.
                    new CountDownTimer(negativeDelayMillis, COUNT_DOWN_INTERVAL) {
                        @Override
                        public void onTick(final long millisUntilFinished) {
                            FFLog.FFGame.d("millisUntilFinished : " + millisUntilFinished);
                            // Clickability is turned off on each tick rather than before start().
                            // The first tick arrives later through the timer's handler, and by
                            // then setOnClickListener below has already switched clickable back
                            // on.
                            if (btnNegative.isClickable()) {
                                btnNegative.setClickable(false);
                            }
                            btnNegative.setBackgroundResource(FFCSUtils.getDrawableFromResource(context, "ffcs_btn_no"));
                            btnNegative.setTextColor(FFCSUtils.getColorFromResource(context,"ffcs_dialog_retry"));
                            // Remaining seconds come from integer division, so 2999 ms shows as 2.
                            btnNegative.setText(String.format(Locale.getDefault(),"%s(%d)", negativeButtonText, millisUntilFinished/1000));
                        }

                        @Override
                        public void onFinish() {
                            btnNegative.setBackgroundResource(FFCSUtils.getDrawableFromResource(context, "ffcs_btn_yes"));
                            btnNegative.setTextColor(FFCSUtils.getColorFromResource(context,"ffcs_dialog_confirm"));
                            btnNegative.setText(negativeButtonText);
                            btnNegative.setClickable(true);
                        }
                    }.start();
                }
            } else {
                btnNegative.setVisibility(android.view.View.GONE);
            }
            // set the negative button click listener
            if (negativeButtonClickListener != null) {
                // Without a listener the button has no click handler. With one, a click does not
                // dismiss the dialog, and the listener receives the Builder's dialog field, which
                // is null once the close icon or dismiss() has run.
                btnNegative.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(android.view.View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // set the PositiveButton
            if (positiveButtonText != null) {
                btnPositive.setVisibility(android.view.View.VISIBLE);
                btnPositive.setText(positiveButtonText);
                // Same countdown and restyling as the negative button, without the logging.
                if (positiveDelayMillis != 0) {
                    new CountDownTimer(positiveDelayMillis, COUNT_DOWN_INTERVAL) {
                        @Override
                        public void onTick(final long millisUntilFinished) {
                            if (btnPositive.isClickable()) {
                                btnPositive.setClickable(false);
                            }
                            btnPositive.setBackgroundResource(FFCSUtils.getDrawableFromResource(context, "ffcs_btn_no"));
                            btnPositive.setTextColor(FFCSUtils.getColorFromResource(context,"ffcs_dialog_retry"));
                            btnPositive.setText(String.format(Locale.getDefault(),"%s(%d)", positiveButtonText, millisUntilFinished/1000));
                        }

                        @Override
                        public void onFinish() {
                            btnPositive.setBackgroundResource(FFCSUtils.getDrawableFromResource(context, "ffcs_btn_yes"));
                            btnPositive.setTextColor(FFCSUtils.getColorFromResource(context,"ffcs_dialog_confirm"));
                            btnPositive.setText(positiveButtonText);
                            btnPositive.setClickable(true);
                        }
                    }.start();
                }
            } else {
                btnPositive.setVisibility(android.view.View.GONE);
            }

            // set the positive button click listener
            if (positiveButtonClickListener != null) {
                btnPositive.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(android.view.View v) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }


            dialog.setCancelable(cancelable);
            dialog.setContentView(layout);


            // Sizing happens only for an Activity context, since the display comes from its
            // WindowManager; other contexts keep the window's default size.
            if (context instanceof Activity) {
                final Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
                // 设置窗口属性
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // Width is 36% of the display width and height 45% of the display height: a
                    // 1920 by 1080 display gives 691 by 486 pixels after truncation.
                    params.width = (int) (defaultDisplay.getWidth() * 0.45 * 0.80);
                    params.height = (int) (defaultDisplay.getHeight() * 0.50 * 0.90);
                    params.alpha = 1f;
                    window.setAttributes(params);
                }
            }

            return dialog;
        }

        /**
         * Acts only on a showing dialog; one that was created but never shown stays in the field.
         */
        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

        }

    }
}
