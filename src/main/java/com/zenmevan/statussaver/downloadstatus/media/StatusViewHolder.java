/*
 * Looks up a grid cell's views once, when the holder is created, so binding code can reach them
 * through public fields instead of searching each time. findViewById returns null for any ID that
 * is not in the inflated item layout. Any field can therefore be null, and callers should check it
 * before use.
 */
package com.zenmevan.statussaver.downloadstatus.media;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmevan.statussaver.downloadstatus.R;

public class StatusViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public ImageView thumbNails;
    public ImageView checkBox;//选择图标
    public ImageView thumbnail;
    public ImageView playIcon;//显示播放图标
    public ImageView thumbNailsSave;
    public FrameLayout parentLayout;
    public FrameLayout parentLayoutSave;
    public FrameLayout selectionLayout;

    /**
     * itemView must be the inflated cell layout, because every lookup below searches only inside
     * it.
     */
    public StatusViewHolder(View itemView) {
        super(itemView);
        image=itemView.findViewById(R.id.image);
        thumbNails=itemView.findViewById(R.id.thumb_nails);
        checkBox=itemView.findViewById(R.id.checkbox);
        thumbnail=itemView.findViewById(R.id.ivThumbnail);
        parentLayout=itemView.findViewById(R.id.lyt_parent);
        parentLayoutSave=itemView.findViewById(R.id.lyt_parent_save);
        playIcon=itemView.findViewById(R.id.play_icon);
        thumbNailsSave=itemView.findViewById(R.id.thumb_nails_save);
        selectionLayout=itemView.findViewById(R.id.selection);
    }
}
