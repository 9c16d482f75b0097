/*
 * Lists every file in the app's hidden image folder as a grid and lets the user unhide a selection
 * or browse the images full screen. A long press starts selection; while anything is selected, a
 * plain tap toggles items instead of opening the viewer. selectedPaths mirrors the adapter's
 * selection and is handed to FileCopyTask when the unhide card is tapped. The grid and adapter are
 * rebuilt in onResume and again after each copy finishes, which also clears the selection. The
 * viewer dialog steps through the images list using the shared selectedPosition index.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.media.ImageAdapter;
import com.personal.reliable.apps.applock.pstr.media.MediaItem;
import com.personal.reliable.apps.applock.pstr.files.FileCopyTask;
import com.personal.reliable.apps.applock.pstr.files.FileUtils;
import com.personal.reliable.apps.applock.pstr.files.PhotoTouchListener;
import com.threestar.applockadvance.R;

import java.io.File;
import java.util.ArrayList;

public class HiddenImagesFragment extends Fragment implements View.OnClickListener, ImageAdapter.ImageHolder.SelectionListener {

    private RecyclerView recyclerView;
    private CardView unhideButton;

    /**
     * Index of the image shown in the full-image dialog, kept between 0 and images.size() - 1 by
     * the next and previous buttons; it is static, so every instance of this fragment shares it.
     */
    static int selectedPosition = 0;

    ImageAdapter adapter;
    /**
     * Same list object the current adapter was built from, because loadImages stores and returns
     * it; the viewer dialog indexes into it.
     */
    ArrayList<MediaItem> images;

    /**
     * Paths of the currently selected items, kept in step with the adapter by toggleSelection and
     * emptied on every setupRecycler call.
     */
    ArrayList<String> selectedPaths =  new ArrayList<>();

    private void setUnhideClickListener() {
        unhideButton.setOnClickListener(HiddenImagesFragment.this);
    }

    /**
     * Builds one MediaItem per entry of AppLockApp.imageDir, holding its absolute path, and keeps
     * the result in the images field. The order follows listFiles, which gives no fixed order.
     */
    private ArrayList<MediaItem> loadImages() {

        //fetch image file from hidden folder
        File[] imageFiles = new File(AppLockApp.imageDir).listFiles();

        images = new ArrayList<>();
        images.clear();
        for (int i = 0; i < imageFiles.length; i++) {
            MediaItem imageItem = new MediaItem();
            imageItem.setPath(imageFiles[i].getAbsolutePath());
            images.add(imageItem);
        }
        return images;
    }

    private void findViews(View v) {
        recyclerView= (RecyclerView) v.findViewById(R.id.images_recycler);
        unhideButton= (CardView) v.findViewById(R.id.image_unhide_button);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.images_fragment, container, false);

        findViews(v);

        setUnhideClickListener();

        return v;

    }

    /**
     * Runs on every resume and after an unhide copy finishes. It creates a new adapter over
     * freshly listed files, so unhidden files drop out and any previous selection is gone;
     * selectedPaths is cleared to match.
     */
    public void setupRecycler(){
        recyclerView.setHasFixedSize(true);
        selectedPaths.clear();

        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        GridLayoutManager manager = new GridLayoutManager(AppLockApp.getAppContext(), getResources().getInteger(R.integer.grid_column_count));
        recyclerView.setLayoutManager(manager);

        adapter = new ImageAdapter(loadImages(), HiddenImagesFragment.this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        setupRecycler();


    }



    /**
     * Flips the item in the adapter, then mirrors the new state in selectedPaths: the path is
     * added when now selected and one matching entry is removed otherwise. Example: long press
     * item 2 gives a count of 1 and shows the card; tapping item 2 again gives 0 and hides it.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);

        if(adapter.isSelected(position)){
            selectedPaths.add(adapter.getItems().get(position).getPath());
        }else{
            selectedPaths.remove(adapter.getItems().get(position).getPath());
        }

        if (adapter.getSelectedCount() == 0) {
            FileUtils.hide(unhideButton);
        } else {
            // show is only called when the card is not already visible, so later selections do not
            // repeat it.
            if (unhideButton.getVisibility() != View.VISIBLE)
                FileUtils.show(unhideButton);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Copies the selected files in the background; when the copy ends, the card is hidden
            // and the grid is reloaded from the folder.
            case R.id.image_unhide_button:
                // Un-hiding the selected images
                final FileCopyTask task = new FileCopyTask(new FileCopyTask.FileCopyCallback() {
                    @Override
                    public void onCopyFinished(String msg) {
                        unhideButton.setVisibility(View.GONE);
                        setupRecycler();
                    }
                });
                // Passes a snapshot array of the selected paths taken at click time.
                task.execute(selectedPaths.toArray(new String[selectedPaths.size()]));
                break;
        }
    }

    @Override
    public void onItemClicked(final int position) {
        if (adapter.getSelectedCount() > 0) {
            toggleSelection(position);
        } else {

            // Inflated with no parent because the AlertDialog supplies the container when the view
            // is set on it.
            View v = LayoutInflater.from(AppLockApp.getAppContext()).inflate(R.layout.full_image_dialog, null);

            final ImageView fullImage = (ImageView) v.findViewById(R.id.full_img);
            ImageButton btnNext = (ImageButton)v.findViewById(R.id.btnNext);
            ImageButton btnPrev = (ImageButton)v.findViewById(R.id.btnPrev);

            selectedPosition = position;

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops at the last image; with 3 images, pressing next at index 2 leaves the
                    // index and picture unchanged.
                    if(selectedPosition < images.size() - 1){
                        selectedPosition++;

                        Glide.with(AppLockApp.getAppContext()).load("file://" + images.get(selectedPosition).getPath()).centerCrop().placeholder(R.drawable.process).crossFade().into(fullImage);
                    }
                }
            });
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectedPosition > 0){
                        selectedPosition--;
                        Glide.with(AppLockApp.getAppContext()).load("file://" + images.get(selectedPosition).getPath()).centerCrop().placeholder(R.drawable.process).crossFade().into(fullImage);
                    }
                }
            });

            // MATRIX scale type makes the view draw the image through its matrix, which the
            // attached touch listener works with.
            fullImage.setScaleType(ImageView.ScaleType.MATRIX);
            fullImage.setOnTouchListener(new PhotoTouchListener());

            Glide.with(AppLockApp.getAppContext()).load("file://" + images.get(position).getPath()).centerCrop().placeholder(R.drawable.process).crossFade().into(fullImage);

            new AlertDialog.Builder(getActivity(),R.style.DialogTheme)
                    .setView(v)
                    .create()
                    .show();
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        // A long press always toggles the item, and returning true consumes the event so no plain
        // click follows.
        toggleSelection(position);
        return true;
    }
}
