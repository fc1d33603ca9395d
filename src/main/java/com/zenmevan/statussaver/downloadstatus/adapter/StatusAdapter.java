/*
 * Shows StatusItem thumbnails in a RecyclerView using the status_cell_media1 layout and keeps a
 * multi-selection keyed by adapter position. onCreateViewHolder stores the parent's Context, which
 * onBindViewHolder needs for Glide. Each tap or long tap reaches the ItemClickListener with the
 * tapped item and its position. toggleSelection and clearSelections change the selection and
 * trigger a rebind, and getSelectedCount and getSelectedPositions read it back.
 */
package com.zenmevan.statussaver.downloadstatus.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenmevan.statussaver.downloadstatus.R;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;
import com.zenmevan.statussaver.downloadstatus.media.StatusViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<StatusViewHolder> {

    /**
     * Public and null until set; while it is null, taps are ignored and long taps return false.
     */
    public ItemClickListener listener = null;
    private final List<StatusItem> items;
    private final RelativeLayout container;
    private int selectedPosition = -1;
    /**
     * Holds true for each selected position; deselection deletes the key, so size() is the count.
     */
    private SparseBooleanArray selectedItems;
    private Context context;

    public StatusAdapter(List<StatusItem> items, RelativeLayout container) {
        this.items = items;
        this.container = container;

        selectedItems = new SparseBooleanArray();
    }

    private void clearSelection() {
        selectedPosition = -1;
    }

    /**
     * When selected row 2 is rebound, this shows selectionLayout and, if 2 was the last toggled
     * position, resets selectedPosition to -1. An unselected row hides any overlay left by a
     * recycled holder.
     */
    private void updateSelection(StatusViewHolder holder, final int position) {
        boolean isSelected = selectedItems.get(position, false);
        FrameLayout selectionView = holder.selectionLayout;

        if (isSelected) {
            selectionView.setVisibility(View.VISIBLE);
            if (selectedPosition == position)
                clearSelection();
        } else {
            selectionView.setVisibility(View.GONE);
            if (selectedPosition == position)
                clearSelection();
        }
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, final int position) {
        final StatusItem item = items.get(position);

        /*Sets selected state; the item will be highlighted*/
        holder.parentLayout.setActivated(selectedItems.get(position, false));
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item and position are captured at bind time; the listener field is read when the
                // tap happens.
                if (listener != null)
                    listener.onItemClick(v, item, position);
            }
        });

        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, item, position);
                } else {
                    return false;
                }
                // Consuming the long press keeps an ordinary click from firing after it.
                return true;
            }
        });

        // The load is gated on getFile() but reads from getPath(), and it is skipped while context
        // is still unset before any onCreateViewHolder.
        if (item.getFile() != null) {
            if (context != null) {
                Glide.with(context).load(item.getPath()).centerCrop().into(holder.thumbNails);
            }
        }

        updateSelection(holder, position);
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.status_cell_media1, parent, false);
        return new StatusViewHolder(view);
    }

    public void setItemListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void toggleSelection(int pos) {
        // Marks pos for updateSelection, then flips it: put(pos, true) if absent, delete(pos) if
        // present. notifyItemChanged rebinds just that row so its overlay updates.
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
        // Every row is rebound because any of them could have been selected.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedItems.size());

        for (int i = 0; i < selectedItems.size(); i++) {
            // keyAt walks keys in ascending order, so the positions are sorted.
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }

    public interface ItemClickListener {

        void onItemClick(View view, StatusItem statusItem, int position);

        void onItemLongClick(View v, StatusItem item, int position);
    }

}
