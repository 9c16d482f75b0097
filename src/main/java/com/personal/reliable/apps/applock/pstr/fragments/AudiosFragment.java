/*
 * Lists the files in the hidden audio directory as a grid and unhides the ones the user selects. A
 * long press toggles an item, and a plain tap toggles only once something is already selected.
 * selectedPaths follows the adapter's selection by path and is handed to a FileCopyTask when the
 * unhide card is pressed. The task's callback hides the card and rebuilds the grid. setupRecycler
 * runs on every onResume, so each return to this screen rereads the directory and empties the
 * selection.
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
import com.personal.reliable.apps.applock.pstr.files.FileCopyTask;
import com.personal.reliable.apps.applock.pstr.files.FileUtils;
import com.personal.reliable.apps.applock.pstr.media.AudioAdapter;
import com.personal.reliable.apps.applock.pstr.media.MediaItem;
import com.threestar.applockadvance.R;

import java.io.File;
import java.util.ArrayList;

public class AudiosFragment extends Fragment implements View.OnClickListener, AudioAdapter.AudioHolder.SelectionListener{


    RecyclerView audiosRecycler;
    AudioAdapter adapter;
    private CardView unhideButton;
    /**
     * Paths of the selected items in the order they were picked; toggleSelection keeps it in step
     * with the adapter and setupRecycler empties it.
     */
    ArrayList<String> selectedPaths =  new ArrayList<>();

    private void setListeners(){
        unhideButton.setOnClickListener(this);
    }

    /**
     * Wraps each entry of AppLockApp.audioDir in a MediaItem that holds only its absolute path;
     * listFiles gives no fixed order and also returns subdirectories.
     */
    private ArrayList<MediaItem> loadAudioFiles() {

        File hiddenAudios =  new File(AppLockApp.audioDir);
        File[] audios = hiddenAudios.listFiles();
        ArrayList<MediaItem> audioList = new ArrayList<>();
        for(int i=0;i<audios.length;i++){
            MediaItem item = new MediaItem();
            item.setPath(audios[i].getAbsolutePath());
            audioList.add(item);
        }
        return audioList;
    }

    private void bindViews(View view){
        audiosRecycler = (RecyclerView)view.findViewById(R.id.audios_recycler);
        unhideButton = (CardView) view.findViewById(R.id.audio_unhide_button);
    }

    /**
     * Toggles first and then reads the new state, so the path is added when the item became
     * selected and removed when it was deselected. Example: a long press on position 2 adds its
     * path and shows the card; a second long press removes it, the count drops to 0 and the card
     * is hidden.
     */
    private void toggleSelection(int position){
        adapter.toggleSelection(position);
        if(adapter.isSelected(position)){
            selectedPaths.add(adapter.getItems().get(position).getPath());
        }else{
            selectedPaths.remove(adapter.getItems().get(position).getPath());
        }
        if(adapter.getSelectedCount() == 0){
            FileUtils.hide(unhideButton);
        }else{
            // Shows the card only when it is not already visible, so a second selection does not
            // replay the show on a visible card.
            if(unhideButton.getVisibility()!=View.VISIBLE)
            FileUtils.show(unhideButton);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.audios_fragment,container,false);
        bindViews(view);
        setListeners();
        return view;
    }


    /**
     * Rebuilds the grid from a fresh directory listing and empties selectedPaths so stale paths
     * are not copied later; the column count comes from the grid_column_count integer resource.
     */
    public void setupRecycler(){
        audiosRecycler.setHasFixedSize(true);
        selectedPaths.clear();
        audiosRecycler.setLayoutManager(new GridLayoutManager(AppLockApp.getInstance(), getResources().getInteger(R.integer.grid_column_count)));
        adapter = new AudioAdapter(loadAudioFiles(),this);
        audiosRecycler.setAdapter(adapter);
    }

    @Override
    public void onItemClicked(int position) {
        if(adapter.getSelectedCount() >0)
            toggleSelection(position);
    }

    @Override
    public boolean onItemLongClicked(int position) {
        toggleSelection(position);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.audio_unhide_button:
                FileCopyTask  fileCopyTask =  new FileCopyTask(new FileCopyTask.FileCopyCallback() {
                    @Override
                    public void onCopyFinished(String message) {
                        unhideButton.setVisibility(View.GONE);
                        setupRecycler();
                    }
                });
                // Sends the selected paths as an array in selection order; when the copy finishes,
                // the callback hides the card and calls setupRecycler to reload the directory.
                fileCopyTask.execute(selectedPaths.toArray(new String[selectedPaths.size()]));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupRecycler();
    }
}
