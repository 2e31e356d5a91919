/*
 * Keeps a full-screen activity's layout above the soft keyboard. assistActivity attaches a
 * global-layout listener to the first child of android.R.id.content. On each layout pass, the
 * listener measures the visible window frame and, when that height has changed, sets the child's
 * height and requests a new layout. It must run after setContentView, when the content view has a
 * child, and the listener's reference keeps the helper alive as long as the view.
 */
package com.miririx;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen window adjustResize does not shrink the content for the soft keyboard. This
 * sizes the activity's content view to the part of the window the keyboard leaves visible.
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams layoutParams;
    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        layoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A drop of more than a quarter of the root height counts as the keyboard, while
            // smaller drops such as the status bar do not. Example: a 2000 px root with 1200 px
            // visible gives 800 > 500, so the content becomes 1200 px; with 1940 px visible, the
            // drop is 60 and the content stays 2000 px.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // the keyboard is up: the content takes the part above it
                layoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                layoutParams.height = usableHeightSansKeyboard;
            }
            NKLog.MiriRix.d("content height " + layoutParams.height);
            mChildOfContent.requestLayout();
            // Stored only after a change, so later layout passes at the same height do nothing and
            // the requestLayout above can't loop forever.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
