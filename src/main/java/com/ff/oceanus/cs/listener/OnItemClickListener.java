/*
 * Callback fired with the tapped view and the item's list index.
 */
package com.ff.oceanus.cs.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view,int position);
}
