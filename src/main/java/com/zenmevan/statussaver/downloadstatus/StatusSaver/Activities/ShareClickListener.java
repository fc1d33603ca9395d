/*
 * Share-button handler that hands the StatusItem captured when the listener was built to
 * PageChangeListener.shareItem.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.view.View;

import com.zenmevan.statussaver.downloadstatus.media.StatusItem;

class ShareClickListener implements View.OnClickListener {
    final PageChangeListener pageChangeListener;
    final StatusItem item;

    ShareClickListener(PageChangeListener pageChangeListener, StatusItem item) {
        this.pageChangeListener = pageChangeListener;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        pageChangeListener.shareItem(item, v);
    }
}
