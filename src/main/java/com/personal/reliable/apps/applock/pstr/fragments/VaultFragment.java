/*
 * Builds the vault screen: a title bar with back and help buttons, four tabs kept in step with a
 * ViewPager, and a floating button for adding files. The button opens a picker chosen by the
 * current page index and sends request code index + 1. onActivityResult maps that code back to a
 * vault directory. It then resolves the returned Uri to a file path with FileUtils.getPath and
 * copies the file there under its own name. The page order, the request codes and the target
 * directories must stay aligned, since each one selects the next.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.pager.VaultPagerAdapter;
import com.personal.reliable.apps.applock.pstr.files.FileUtils;
import com.threestar.applockadvance.R;

import java.io.File;

public class VaultFragment extends Fragment implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private ImageView helpButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private VaultPagerAdapter adapter;
    /**
     * Package-private, unlike the other views, but only set and used inside this class here.
     */
    FloatingActionButton fab;

    private void setListeners(){
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    private void bindViews(View view){
        titleView = (TextView) view.findViewById(R.id.title);
        backButton = (ImageView) view.findViewById(R.id.img_back);
        helpButton = (ImageView) view.findViewById(R.id.img_help);
        tabLayout = (TabLayout) view.findViewById(R.id.vault_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.vault_view_pager);
        fab = (FloatingActionButton)view.findViewById(R.id.fab);
    }

    private void showFragment(Fragment fragment){
        // Swaps the whole container of the hosting activity. It requires the fragment to be
        // attached, since getActivity() is dereferenced.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
    }
    public VaultFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vault_fragment,container,false);
        bindViews(view);
        setListeners();
        // The help button is made visible here, so the shared title-bar layout may hide it on
        // other screens.
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.vault_fragment_title));
        // Tab order (image, video, audio, other) gives pager indices 0 to 3. The fab switch relies
        // on those indices to choose a picker and request code.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_image)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_video)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_audio)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_title_other)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Built after all four tabs exist, so getTabCount() returns 4. The child fragment manager
        // is used because the pages are fragments nested inside this one.
        adapter = new VaultPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager updates the selected tab here, and the listener below moves the pager
        // when a tab is tapped, which keeps both in sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Copy the picked file into the vault folder matching its request code
        switch (requestCode){
            case 1:
                // data is only read on RESULT_OK, since a cancelled picker returns no Uri.
                if(resultCode == Activity.RESULT_OK){
                    Uri uri = data.getData();
                    File file = new File(FileUtils.getPath(getActivity(),uri));
                    // A picked file at /sdcard/DCIM/a.jpg is copied to imageDir + "/a.jpg". The
                    // source file itself is not removed here.
                    FileUtils.copyFile(file ,new File(AppLockApp.imageDir +"/"+ file.getName()));
                }
                break;
            case 2:
                if(resultCode == Activity.RESULT_OK){
                    Uri uri = data.getData();
                    File file = new File(FileUtils.getPath(getActivity(),uri));
                    FileUtils.copyFile(file ,new File(AppLockApp.videoDir +"/"+ file.getName()));
                }
                break;
            case 3:
                if(resultCode == Activity.RESULT_OK){
                    Uri uri = data.getData();
                    File file = new File(FileUtils.getPath(getActivity(),uri));
                    FileUtils.copyFile(file ,new File(AppLockApp.audioDir+"/"+ file.getName()));
                }
                break;
            case 4:
                if(resultCode == Activity.RESULT_OK){
                    Uri uri = data.getData();
                    // In this branch any exception from resolving the path or copying is caught,
                    // printed and reported with a short toast. The three branches above do not
                    // catch.
                    try{
                        File file = new File(FileUtils.getPath(getActivity(),uri));
                        FileUtils.copyFile(file ,new File(AppLockApp.otherDir+"/"+ file.getName()));
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "The file could not be hidden", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                showFragment(new HomeFragment());
                break;
            case R.id.img_help:
                // The positive button has a null listener, so pressing it simply dismisses the
                // dialog.
                new AlertDialog.Builder(getActivity(),R.style.DialogTheme)
                        .setPositiveButton(getResources().getString(R.string.got_it),null)
                        .setTitle(getResources().getString(R.string.hint_title))
                        .setMessage(getResources().getString(R.string.hint_description))
                        .create().show();
                break;
            case R.id.fab:
                // Open a picker for the file type of the current tab
                switch (viewPager.getCurrentItem()){
                    case 0:
                        // Images and videos use ACTION_PICK, while audio and other files use
                        // ACTION_GET_CONTENT below.
                        Intent intentImage = new Intent( Intent.ACTION_PICK);
                        intentImage.setType("image/*");
                        // Started from the fragment, so the result is delivered to this fragment's
                        // onActivityResult.
                        startActivityForResult(intentImage, 1);
                        break;
                    case 1:
                        Intent intentVideo = new Intent( Intent.ACTION_PICK);
                        intentVideo.setType("video/*");
                        startActivityForResult(intentVideo, 2);
                        break;
                    case 2:
                        Intent intentAudio = new Intent( Intent.ACTION_GET_CONTENT);
                        intentAudio.setType("audio/*");
                        startActivityForResult(intentAudio, 3);
                        break;
                    case 3:
                        Intent intentOther = new Intent( Intent.ACTION_GET_CONTENT);
                        intentOther.setType("*/*");
                        // The broad type is narrowed to text and application MIME types for
                        // pickers that honour EXTRA_MIME_TYPES.
                        intentOther.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/*", "application/*"});
                        startActivityForResult(intentOther, 4);
                        break;
                }
        }
    }
}
