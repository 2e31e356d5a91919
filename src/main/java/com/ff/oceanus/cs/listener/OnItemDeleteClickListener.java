package com.ff.oceanus.cs.listener;

import android.view.View;

public interface OnItemDeleteClickListener {
    /**
     * Fired by an item's delete control rather than the item itself; position is that item's index.
     */
    void onItemDeleteClick(View view, int position);
}
