/*
 * Download-button handler that forwards the StatusItem captured at creation to
 * PageChangeListener.downloadItem, so a tap saves the item bound at the last scroll callback.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.view.View;

import com.zenmevan.statussaver.downloadstatus.media.StatusItem;

class DownloadClickListener implements View.OnClickListener {
    final PageChangeListener pageChangeListener;
    final StatusItem item;

    DownloadClickListener(PageChangeListener pageChangeListener, StatusItem item) {
        this.pageChangeListener = pageChangeListener;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        pageChangeListener.downloadItem(item, v);
    }
}
