/*
 * Keeps a set of selected adapter positions for its RecyclerView subclasses, in a
 * SparseBooleanArray that holds only selected keys. toggleSelection adds or removes a position and
 * asks for that row to be rebound. The subclasses' bind methods call isSelected to show or hide
 * their overlay.
 */
package com.personal.reliable.apps.applock.pstr.media;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = SelectableAdapter.class.getSimpleName();

    /**
     * Only true entries are stored, since unselecting deletes the key, so size() equals the number
     * selected.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    /**
     * Count the selected items
     * @return Selected items count
     */
    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Indicates the list of selected items
     * @return List of selected item positions
     */
    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps keys in ascending order, so positions come back sorted. With 7
        // and 2 selected, the result is [2, 7].
        List<Integer> items = new ArrayList<Integer>(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); ++i) {
            items.add(selectedPositions.keyAt(i));
        }
        return items;
    }

    public boolean isSelected(int position) {
        // Builds the full list on every call and searches it, so each bind costs time in
        // proportion to the number selected.
        return getSelectedItems().contains(position);
    }


    public void toggleSelection(int position) {

        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        // notifyItemChanged rebinds just this row, which is how its overlay changes. Toggling
        // position 3 twice first adds it and then removes it, leaving the count where it began.
        notifyItemChanged(position);
    }


}
