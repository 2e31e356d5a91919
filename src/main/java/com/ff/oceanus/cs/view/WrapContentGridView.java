/*
 * Grid view that lays its children out within a fixed size taken from the parent's constraints,
 * rather than sizing itself to its content.
 */
package com.ff.oceanus.cs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WrapContentGridView extends android.widget.GridView {

    public WrapContentGridView(final Context context) {
        super(context);
    }

    public WrapContentGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // getDefaultSize gives the spec's size for AT_MOST and EXACTLY and 0 for UNSPECIFIED, so
        // an AT_MOST height of 800 makes GridView measure with an exact 800.
        setMeasuredDimension(GridView.getDefaultSize(0, widthMeasureSpec), GridView.getDefaultSize(0, heightMeasureSpec));

        final int measuredHeight = this.getMeasuredHeight();
        final int measuredWidth = this.getMeasuredWidth();
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }
}
