/*
 * Shows StatusItem thumbnails in a RecyclerView and keeps a multi-selection keyed by adapter
 * position, drawn as an overlay plus the cell's activated state. onCreateViewHolder stores the
 * parent's Context, which onBindViewHolder needs for Glide. Taps and long taps go through
 * dispatchClick and dispatchLongClick to the ItemClickListener. toggleSelection and
 * clearSelections change the selection and trigger a rebind, and getSelectedPositions reads it
 * back.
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

public class MediaAdapter extends RecyclerView.Adapter<StatusViewHolder> {

    private final List<StatusItem> items;
    private final RelativeLayout container;
    private int selectedPosition = -1;
    /**
     * Keys are adapter positions holding true; deselected positions are deleted, so size() is the
     * selected count.
     */
    private final SparseBooleanArray selectedItems;
    private Context context;
    private ItemClickListener listener = null;

    public MediaAdapter(List<StatusItem> items, RelativeLayout container) {
        this.items = items;
        this.container = container;

        selectedItems = new SparseBooleanArray();
    }

    private void clearSelection() {
        selectedPosition = -1;
    }

    /**
     * Shows selectionLayout for selected rows and hides it otherwise; both branches matter because
     * recycled holders keep the previous row's visibility. selectedPosition returns to -1 once its
     * row is rebound.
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

        /*Set selected state; the item will be highlighted*/
        holder.parentLayout.setActivated(selectedItems.get(position, false));
        // The lambda captures position at bind time; the listener is looked up only when the cell
        // is tapped.
        holder.parentLayout.setOnClickListener(v -> dispatchClick(position, v));

        holder.parentLayout.setOnLongClickListener(v -> dispatchLongClick(position, v));

        if (item.getFile() != null) {
            // The file must be non-null, but Glide loads from getPath(). Any exception while
            // starting the load is printed, and binding carries on.
            try {
                if (context != null) {
                    Glide.with(context).load(item.getPath()).centerCrop().into(holder.thumbnail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        updateSelection(holder, position);
    }

    public void dispatchClick(int position, View v) {
        if (listener != null)
            listener.onItemClick(v, position, (ArrayList<StatusItem>) items);
    }

    /**
     * Returns false with no listener so the long press is not consumed. Otherwise it returns true,
     * which stops a click from following.
     */
    public boolean dispatchLongClick(int position, View v) {
        if (listener == null) {
            return false;
        }

        listener.onItemLongClick(v, position);
        return true;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View adapterCell = LayoutInflater.from(context)
                .inflate(R.layout.status_cell_media, parent, false);
        return new StatusViewHolder(adapterCell);
    }

    public void setItemListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void toggleSelection(int pos) {
        // Records pos for updateSelection, then adds pos to the set or removes it.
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
        // Rebinds every row, since any number of them may have been deselected.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedItems.size());

        for (int i = 0; i < selectedItems.size(); i++) {
            // keyAt walks keys in ascending order, so the positions come out sorted.
            items.add(selectedItems.keyAt(i));
        }

        return items;
    }

    public interface ItemClickListener {

        void onItemClick(View v, int position, ArrayList<StatusItem> items);

        void onItemLongClick(View v, int position);
    }

}
