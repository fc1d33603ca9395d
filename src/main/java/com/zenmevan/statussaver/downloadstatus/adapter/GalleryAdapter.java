/*
 * Shows StatusItem entries as gallery cells in a RecyclerView and keeps a multi-selection keyed by
 * adapter position. onCreateViewHolder stores the parent's Context, which onBindViewHolder needs
 * before it can hand a thumbnail to Glide. Taps and long taps go to the OnItemClickListener with
 * the item and its position. toggleSelection and clearSelections change the selection and trigger
 * a rebind, and getSelectedPositions reads it back.
 */
package com.zenmevan.statussaver.downloadstatus.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;
import com.zenmevan.statussaver.downloadstatus.media.StatusViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<StatusViewHolder> {

    /**
     * Null until setItemListener is called; while null, taps do nothing and long taps return false
     * so the press is not consumed.
     */
    public OnItemClickListener listener = null;
    private final List<StatusItem> items;
    private int selectedPosition = -1;
    /**
     * Keys are adapter positions. Only true is ever stored, because toggleSelection deletes a key
     * instead of writing false, so size() is the selected count.
     */
    private SparseBooleanArray selectedItems;
    private Context context;


    public GalleryAdapter(Context applicationContext, List<StatusItem> items) {
        this.items = items;

        selectedItems = new SparseBooleanArray();
    }

    private void clearSelection() {
        selectedPosition = -1;
    }

    /**
     * Resets selectedPosition to -1 when its row is rebound, e.g. toggleSelection(4) sets 4,
     * notifyItemChanged(4) rebinds row 4, and this call puts it back to -1.
     */
    private void updateSelection(StatusViewHolder holder, final int position) {
        boolean isSelected = selectedItems.get(position, false);

        if (isSelected) {
            if (selectedPosition == position)
                clearSelection();
        } else {
            if (selectedPosition == position)
                clearSelection();
        }
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, final int position) {
        final StatusItem item = items.get(position);

        // Set on every bind because recycled holders keep the previous row's activated state.
        holder.parentLayoutSave.setActivated(selectedItems.get(position, false));
        holder.parentLayoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time; position is the value captured when the
                // row was bound.
                if (listener != null)
                    listener.onItemClick(v, item, position);
            }
        });

        holder.parentLayoutSave.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, item, position);
                } else {
                    return false;
                }
                return true;
            }
        });

        // The test is a substring match: "clip.mp4" and "clip.mp4.jpg" both show the icon,
        // "clip.MP4" does not.
        if (item.getName() != null && item.getName().contains(".mp4")) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            // recycled holders may still show the icon of a previous video
            holder.playIcon.setVisibility(View.GONE);
        }

        updateSelection(holder, position);

        if (item.getFile() != null) {
            // context is set only in onCreateViewHolder; while it is null the thumbnail load is
            // skipped.
            if (context != null) {
                Glide.with(context).load(item.getFile()).centerCrop().into(holder.thumbNailsSave);
            }
        }
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.status_item_gallery_media, parent, false);
        return new StatusViewHolder(view);
    }

    public void setItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void toggleSelection(int pos) {
        // Flips membership of pos, so toggling 3 twice leaves the set as it was; notifyItemChanged
        // then rebinds only that row.
        selectedPosition = pos;

        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }

        notifyItemChanged(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public StatusItem getItem(int position) {
        return items.get(position);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedItems.size());

        for (int i = 0; i < selectedItems.size(); i++) {
            // SparseBooleanArray keeps its keys sorted, so positions come back in ascending order.
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }

    public interface OnItemClickListener {

        void onItemClick(View view, StatusItem statusItem, int position);

        void onItemLongClick(View v, StatusItem item, int position);
    }


}
