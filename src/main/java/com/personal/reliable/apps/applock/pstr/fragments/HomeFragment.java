/*
 * Main screen: four tabs that swap the activity's container for another fragment, a switch that
 * turns locking on or off, and a rotating carousel of five promotional logos. The switch persists
 * its state under PreferenceKeys.passwordOnOffKey and starts or stops AppLockService to match. The
 * carousel reads PreferenceKeys.cachedApps, a static list shared across instances. When that list
 * is null and the network is available, onCreateView posts a request, fills the list from the JSON
 * reply and loads the logos into the views already built. Tapping a carousel item opens the
 * matching entry's link.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalong.library.listener.OnItemClickListener;
import com.dalong.library.view.LoopRotarySwitchView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.personal.reliable.apps.applock.pstr.MenuRefreshHelper;
import com.personal.reliable.apps.applock.pstr.SessionState;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.personal.reliable.apps.applock.pstr.services.AppLockService;
import com.personal.reliable.apps.applock.pstr.files.FileItem;
import com.personal.reliable.apps.applock.pstr.files.FileUtils;
import com.personal.reliable.apps.applock.pstr.files.PreferenceHelper;
import com.threestar.applockadvance.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener{

    int currentIndex = 0;
    SwitchCompat lockSwitch;
    private TextView appsTab, vaultTab, themeTab, settingsTab;

    private LoopRotarySwitchView loopView;
    private int screenWidth;
    /**
     * The five inflated item views, added to the carousel in this order.
     */
    private List<View> loopViews;
    /**
     * Kept as fields so the network callback in onCreateView can load logos into them after the
     * views exist.
     */
    ImageView moreAppLogo0, moreAppLogo1, moreAppLogo2, moreAppLogo3, moreAppLogo4;

    /**
     * Inflates five item layouts, finds each one's logo, loads logos for the first five cached
     * entries and adds the views to the carousel. Entries past index 4 get no view, and with no
     * cache the logos keep their layout images until the network reply arrives.
     */
    private void setupLoopViews() {

        loopViews = new ArrayList<>();

        View view0 = LayoutInflater.from(AppLockApp.getAppContext()).inflate(R.layout.s_loopview_item_view0, null);
        View view1 = LayoutInflater.from(AppLockApp.getAppContext()).inflate(R.layout.s_loopview_item_view1, null);
        View view2 = LayoutInflater.from(AppLockApp.getAppContext()).inflate(R.layout.s_loopview_item_view2, null);
        View view3 = LayoutInflater.from(AppLockApp.getAppContext()).inflate(R.layout.s_loopview_item_view3, null);
        View view4 = LayoutInflater.from(AppLockApp.getAppContext()).inflate(R.layout.s_loopview_item_view4, null);

        moreAppLogo0 = (ImageView) view0.findViewById(R.id.loopView0_iv0);
        moreAppLogo1 = (ImageView) view1.findViewById(R.id.loopView0_iv1);
        moreAppLogo2 = (ImageView) view2.findViewById(R.id.loopView0_iv2);
        moreAppLogo3 = (ImageView) view3.findViewById(R.id.loopView0_iv3);
        moreAppLogo4 = (ImageView) view4.findViewById(R.id.loopView0_iv4);

        if(PreferenceKeys.cachedApps != null){

            for (int i = 0; i <  PreferenceKeys.cachedApps.size() ; i++) {
                String name = PreferenceKeys.cachedApps.get(i).getName();
                if(i == 0){
                    // Each logo URL is a fixed base address followed by the entry's name field.
                    Glide.with(AppLockApp.getAppContext()).load("http://promo.example/Moreapps/" +  name).placeholder(R.mipmap.logo).crossFade().into(moreAppLogo0);
                }else if(i == 1){
                    Glide.with(AppLockApp.getAppContext()).load("http://promo.example/Moreapps/" +  name).placeholder(R.mipmap.logo).crossFade().into(moreAppLogo1);
                }else if(i == 2){
                    Glide.with(AppLockApp.getAppContext()).load("http://promo.example/Moreapps/" +  name).placeholder(R.mipmap.logo).crossFade().into(moreAppLogo2);
                }else if(i == 3){
                    Glide.with(AppLockApp.getAppContext()).load("http://promo.example/Moreapps/" +  name).placeholder(R.mipmap.logo).crossFade().into(moreAppLogo3);
                }else if(i == 4){
                    Glide.with(AppLockApp.getAppContext()).load("http://promo.example/Moreapps/" +  name).placeholder(R.mipmap.logo).crossFade().into(moreAppLogo4);
                }
            }
        }

        loopViews.add(view0);
        loopViews.add(view1);
        loopViews.add(view2);
        loopViews.add(view3);
        loopViews.add(view4);


        // loopView must already be bound by setupLoopView, which is why onCreateView calls that
        // first.
        for (int i = 0; i < loopViews.size(); i++) {
            loopView.addView(loopViews.get(i));
        }
    }

    private void startLoopAutoPlay() {
        // Sets a radius of 200 and turns automatic rotation off; the 2000 ms rotation time is
        // configured along with it.
        loopView.setR(200.0F).setAutoRotation(false).setAutoRotationTime(2000L);
    }


    private void setLoopItemClickListener() {
        loopView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {

                // A tap does nothing until the cache is loaded or when the position has no cached
                // entry.
                if(PreferenceKeys.cachedApps != null && position < PreferenceKeys.cachedApps.size()){
                    // The entry's path holds the link, opened with a VIEW intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PreferenceKeys.cachedApps.get(position).getPath()));
                    // Requiring CATEGORY_BROWSABLE and clearing component and selector leaves the
                    // target to be chosen only by the URI and category.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Setting up the on click listeners
     */
    private void setupListeners() {
        appsTab.setOnClickListener(this);
        vaultTab.setOnClickListener(this);
        themeTab.setOnClickListener(this);
        settingsTab.setOnClickListener(this);

        // With no stored value the lock counts as on. The switch is set before its listener is
        // attached, so this initial state does not start or stop the service.
        if (PreferenceHelper.getBoolean(PreferenceKeys.passwordOnOffKey, true)) {
            lockSwitch.setChecked(true);
        } else {
            lockSwitch.setChecked(false);
        }

        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                // On: stores true and starts the watcher service; off: stores false and stops it.
                // The setChecked calls repeat the current state, and CompoundButton only notifies
                // listeners when the state changes, so they do not re-enter this method.
                if (status) {
                    lockSwitch.setChecked(true);
                    PreferenceHelper.putBoolean(PreferenceKeys.passwordOnOffKey, true);
                    AppLockService.startWatcher(getActivity(),AppLockService.class);


                } else {
                    lockSwitch.setChecked(false);
                    PreferenceHelper.putBoolean(PreferenceKeys.passwordOnOffKey, false);
                    AppLockService.stopWatcher(getActivity(),AppLockService.class);

                }
            }
        });
    }

    /**
     * Binding the views
     */
    private void findViews(View v) {
        lockSwitch = (SwitchCompat) v.findViewById(R.id.switch_compat);
        appsTab = (TextView) v.findViewById(R.id.tv_apps);
        vaultTab = (TextView) v.findViewById(R.id.tv_vault);
        themeTab = (TextView) v.findViewById(R.id.tv_theme);
        settingsTab = (TextView) v.findViewById(R.id.tv_setting);
    }

    /**
     * Some neat fragment replacement here
     *
     * @param fragment the next step fragment
     */
    private void replaceFragment(Fragment fragment) {
        // Swaps whatever occupies R.id.container for the given fragment; commit runs the
        // transaction asynchronously.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Binds the carousel and records the screen width in pixels from the default display.
     */
    private void setupLoopView(View view) {
        loopView = (LoopRotarySwitchView) view.findViewById(R.id.mLoopRotarySwitchView_ad);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) AppLockApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

    }

       /**
        * Order matters: views are bound before listeners use them, and the carousel is bound
        * before items are added to it. The request is sent only while the cache is null, so a
        * failed or skipped fetch is tried again the next time this view is created.
        */
       @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment, container, false);
        findViews(v);
        setupListeners();
        setupLoopView(v);
        setupLoopViews();
        startLoopAutoPlay();
        setLoopItemClickListener();


        if(PreferenceKeys.cachedApps == null){
            if(FileUtils.isNetworkAvailable(getActivity())){
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                // The server is asked for a fixed category name.
                params.put("categoryName", "3 Star 2");
                client.post("http://promo.example/Moreapps/json.php", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        try{


                            JSONObject object = new JSONObject(responseBody);

                            JSONArray array = object.getJSONArray("frontlink");

                            // The cache is assigned before the loop, so an error on a later entry
                            // leaves the entries parsed so far in the cache.
                            PreferenceKeys.cachedApps = new ArrayList<FileItem>();


                            for(int j = 0; j < array.length(); j++){
                                JSONObject singleObject = array.getJSONObject(j);

                                FileItem item = new FileItem();

                                item.setName(singleObject.getString("logo"));
                                item.setPath(singleObject.getString("link_path"));

                                PreferenceKeys.cachedApps.add(item);

                            }

                            if(PreferenceKeys.cachedApps != null){

                                // Same index-to-logo mapping as setupLoopViews, applied now that
                                // the data has arrived.
                                for (int k = 0; k <  PreferenceKeys.cachedApps.size() ; k++) {
                                    String name = PreferenceKeys.cachedApps.get(k).getName();
                                    if(k == 0){
                                        Glide.with(AppLockApp.getAppContext()).load("http://promo.example/Moreapps/" +  name).placeholder(R.mipmap.logo).crossFade().into(moreAppLogo0);
                                    }else if(k == 1){
                                        Glide.with(AppLockApp.getAppContext()).load("http://promo.example/Moreapps/" +  name).placeholder(R.mipmap.logo).crossFade().into(moreAppLogo1);
                                    }else if(k== 2){
                                        Glide.with(AppLockApp.getAppContext()).load("http://promo.example/Moreapps/" +  name).placeholder(R.mipmap.logo).crossFade().into(moreAppLogo2);
                                    }else if(k == 3){
                                        Glide.with(AppLockApp.getAppContext()).load("http://promo.example/Moreapps/" +  name).placeholder(R.mipmap.logo).crossFade().into(moreAppLogo3);
                                    }else if(k == 4){
                                        Glide.with(AppLockApp.getAppContext()).load("http://promo.example/Moreapps/" +  name).placeholder(R.mipmap.logo).crossFade().into(moreAppLogo4);
                                    }
                                }
                            }


                        }catch (Exception e){
                            Log.d("Exception",e.toString());
                        }


                    }

                    // A failed request is ignored and the cache stays null.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {

                    }
                });

            }

        }


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        // Each tab swaps in its fragment; if a menu refresh is pending, the flag is cleared before
        // refreshing, so one request triggers a single refresh.
        switch (view.getId()) {
            case R.id.tv_apps:
                replaceFragment(new AppsFragment());
                if (SessionState.menuRefreshNeeded == true) {
                    SessionState.menuRefreshNeeded = false;
                    MenuRefreshHelper.refreshMenu(getActivity());
                }
                break;
            case R.id.tv_vault:
                replaceFragment(new VaultFragment());
                if (SessionState.menuRefreshNeeded == true) {
                    SessionState.menuRefreshNeeded = false;
                    MenuRefreshHelper.refreshMenu(getActivity());
                }
                break;
            case R.id.tv_theme:
                replaceFragment(new ThemeFragment());
                if (SessionState.menuRefreshNeeded == true) {
                    SessionState.menuRefreshNeeded = false;
                    MenuRefreshHelper.refreshMenu(getActivity());
                }
                break;

            case R.id.tv_setting:
                replaceFragment(new SettingFragment());
                if (SessionState.menuRefreshNeeded == true) {
                    SessionState.menuRefreshNeeded = false;
                    MenuRefreshHelper.refreshMenu(getActivity());
                }
                break;


        }
    }
}
