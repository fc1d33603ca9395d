/*
 * Repost-button handler that passes PageChangeListener's launch intent and the StatusItem captured
 * at creation to repostToApps, so the target app follows that intent's isFrom extra.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.view.View;

import com.zenmevan.statussaver.downloadstatus.media.StatusItem;

class RepostClickListener implements View.OnClickListener {
    final PageChangeListener pageChangeListener;
    final StatusItem item;

    RepostClickListener(PageChangeListener pageChangeListener, StatusItem item) {
        this.pageChangeListener = pageChangeListener;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        pageChangeListener.repostToApps(pageChangeListener.intent, item, v);
    }
}
