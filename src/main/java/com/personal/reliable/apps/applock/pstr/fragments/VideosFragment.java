/*
 * Lists the files in the vault's video directory as a grid and lets the user play one,
 * multi-select with a long press, and restore the selection. videoItems holds the last directory
 * listing and selectedPaths mirrors the adapter's selection; setupRecycler resets both.
 * onCreateView only binds views, and onResume fills the grid, so views exist before the first
 * load. After an unhide, FileCopyTask's callback reloads the grid, which also clears the
 * selection.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.media.MediaItem;
import com.personal.reliable.apps.applock.pstr.media.VideoAdapter;
import com.personal.reliable.apps.applock.pstr.files.FileCopyTask;
import com.personal.reliable.apps.applock.pstr.files.FileUtils;
import com.threestar.applockadvance.R;

import java.io.File;
import java.util.ArrayList;

public class VideosFragment extends Fragment implements View.OnClickListener, VideoAdapter.VideoHolder.SelectionListener {

    RecyclerView videosRecycler;
    VideoAdapter adapter;
    /**
     * Replaced on every loadVideos call and read by onItemClicked to find the file to play.
     */
    ArrayList<MediaItem> videoItems;
    private CardView unhideButton;
    /**
     * Kept in step with the adapter's selection by toggleSelection and emptied by setupRecycler.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();

    private  void setListeners(){
        unhideButton.setOnClickListener(this);
    }

    private ArrayList<MediaItem> loadVideos() {
        // Every entry in the directory becomes one item, with no filtering by file type.
        File[] files = new File(AppLockApp.videoDir).listFiles();
        videoItems = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            MediaItem item = new MediaItem();
            item.setPath(files[i].getAbsolutePath());
            videoItems.add(item);
        }
        return videoItems;
    }

    private void bindViews(View view){
        videosRecycler = (RecyclerView)view.findViewById(R.id.videos_recycler);
        unhideButton = (CardView)view.findViewById(R.id.video_unhide_button);
    }

    public VideosFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videos_fragment,container,false);
        bindViews(view);
        setListeners();
        return view;
    }

    /**
     * Called from onResume() and after each unhide, so the list reloads from disk each time and starts
     * with no selection.
     */
    public void setupRecycler(){
        videosRecycler.setHasFixedSize(true);
        selectedPaths.clear();
        // The column count comes from an integer resource, so it can differ between
        // configurations.
        videosRecycler.setLayoutManager(new GridLayoutManager(AppLockApp.getContext(), getResources().getInteger(R.integer.grid_column_count)));
        // Passing this as the selection listener routes taps and long presses back to
        // onItemClicked and onItemLongClicked.
        adapter = new VideoAdapter(loadVideos(),this);
        videosRecycler.setAdapter(adapter);
    }

    private void toggleSelection(int position) {
        // The adapter is toggled first, so isSelected reports the new state. For example, a first
        // long press on item 2 selects it, adds its path and shows the button. A second long press
        // removes the path, the count drops to 0 and the button hides.
        adapter.toggleSelection(position);

        if(adapter.isSelected(position)){
            selectedPaths.add(adapter.getItems().get(position).getPath());
        }
        else {
            selectedPaths.remove(adapter.getItems().get(position).getPath());
        }

        // The unhide button is shown only while something is selected
        if (adapter.getSelectedCount() == 0) {
            FileUtils.hide(unhideButton);
        } else if(unhideButton.getVisibility() != View.VISIBLE){
            FileUtils.show(unhideButton);
        }
    }

    @Override
    public void onItemClicked(int position) {
        // While a selection is active, a click toggles selection instead of playing
        if (adapter.getSelectedCount() > 0) {
            toggleSelection(position);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uses videoItems from the last load, which matches the adapter's items since both
            // come from the same loadVideos() call. The player reads the file through the app's
            // FileProvider, as a bare path matches no player.
            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.threestar.applockadvance.files", new File(videoItems.get(position).getPath())), "video/*");
            // Lets the chosen player read the content Uri, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        toggleSelection(position);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.video_unhide_button:
                // Copies all selected files in the background. When done, the callback hides the
                // button and calls setupRecycler, which reloads the directory and clears the
                // selection.
                new FileCopyTask(new FileCopyTask.FileCopyCallback() {

                    @Override
                    public void onCopyFinished(String outPath) {
                        unhideButton.setVisibility(View.GONE);
                        setupRecycler();
                    }
                }).execute(selectedPaths.toArray(new String[selectedPaths.size()]));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up any files added to or removed from the directory
        // while this screen was not visible.
        setupRecycler();
    }
}
