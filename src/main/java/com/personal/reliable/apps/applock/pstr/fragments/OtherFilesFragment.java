/*
 * Lists the files in AppLockApp.otherDir as a grid and lets the user select several and restore
 * them. A long press starts selection, and plain taps then toggle items while at least one is
 * selected. selectedPaths mirrors the adapter's selection by path, and the unhide card appears
 * only while the selected count is above zero. Pressing it passes the paths to FileCopyTask; when
 * that reports finished, the card is hidden and the list is rebuilt from disk.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.media.FileAdapter;
import com.personal.reliable.apps.applock.pstr.media.MediaItem;
import com.personal.reliable.apps.applock.pstr.files.FileCopyTask;
import com.personal.reliable.apps.applock.pstr.files.FileUtils;
import com.threestar.applockadvance.R;

import java.io.File;
import java.util.ArrayList;

public class OtherFilesFragment extends Fragment implements View.OnClickListener,
        FileAdapter.FileHolder.SelectionListener {
    RecyclerView fileList;
    FileAdapter adapter;
    private CardView unhideButton;
    ArrayList<String> selectedPaths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.other_file_fragment, container, false);
        bindViews(v);
        setupListeners();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the directory on every resume, which also drops any selection
        // in progress.
        setupList();
    }

    private void setupListeners() {
        unhideButton.setOnClickListener(this);
    }

    /**
     * Adds one MediaItem per directory entry, subfolders included, in the order listFiles returns
     * them, which is unspecified.
     */
    private ArrayList<MediaItem> loadFiles() {
        File root = new File(AppLockApp.otherDir);
        File[] files = root.listFiles();
        ArrayList<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            MediaItem item = new MediaItem();
            item.setPath(files[i].getAbsolutePath());
            items.add(item);
        }
        return items;
    }

    private void bindViews(View v) {
        fileList = (RecyclerView) v.findViewById(R.id.other_file_recycler);
        unhideButton = (CardView) v.findViewById(R.id.other_unhide_button);
    }

    public void setupList() {
        fileList.setHasFixedSize(true);
        // Cleared together with creating the new adapter, so no stale paths carry over into a
        // fresh, unselected list.
        selectedPaths.clear();
        fileList.setLayoutManager(new GridLayoutManager(AppLockApp.getInstance(), getResources().getInteger(R.integer.grid_column_count)));
        adapter = new FileAdapter(loadFiles(), this);
        fileList.setAdapter(adapter);
    }

    /**
     * A plain tap does nothing until a long press has selected something; after that, taps add or
     * remove items.
     */
    @Override
    public void onItemClicked(int position) {
        if (adapter.getSelectedCount() > 0) {
            toggleSelection(position);
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        // Returning true consumes the long press so it isn't also delivered as a click.
        toggleSelection(position);
        return true;
    }

    private void toggleSelection(int position) {
        // The adapter is toggled first, then isSelected tells which way it went, so selectedPaths
        // gains or loses the same path.
        adapter.toggleSelection(position);
        if (adapter.isSelected(position)) {
            selectedPaths.add(adapter.getItems().get(position).getPath());
        } else {
            selectedPaths.remove(adapter.getItems().get(position).getPath());
        }
        // The card hides when the count drops to 0 and shows again only if it isn't already
        // visible, so FileUtils.show isn't called twice in a row.
        if (adapter.getSelectedCount() == 0) {
            FileUtils.hide(unhideButton);
        } else {
            if (unhideButton.getVisibility() != View.VISIBLE) {
                FileUtils.show(unhideButton);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_unhide_button:
                // The destPath passed to the callback is not used; setupList reads the directory
                // again to reflect what the task moved.
                new FileCopyTask(new FileCopyTask.FileCopyCallback() {
                    @Override
                    public void onCopyFinished(String destPath) {
                        unhideButton.setVisibility(View.GONE);
                        setupList();
                    }
                }).execute(selectedPaths.toArray(new String[selectedPaths.size()]));
                break;
        }
    }
}
