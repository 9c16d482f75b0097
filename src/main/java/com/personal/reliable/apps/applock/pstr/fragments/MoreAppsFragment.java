/*
 * Shows a three-column grid of apps read from a remote JSON list, with a yes button that clears
 * the list and closes the activity and a no button that returns to HomeFragment. The list lives in
 * the static PreferenceKeys.cachedApps, so it outlasts this fragment. loadApps posts a form
 * request only while that cache is null and a network is up, parses the "frontlink" array into
 * FileItem objects (logo into name, link_path into path), then calls showApps.
 * PreferenceKeys.moreAppsLoadPending gates the first download in onCreateView and is cleared as
 * soon as a load begins.
 */
package com.personal.reliable.apps.applock.pstr.fragments;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.personal.reliable.apps.applock.pstr.pager.MoreAppsAdapter;
import com.personal.reliable.apps.applock.pstr.prefs.PreferenceKeys;
import com.personal.reliable.apps.applock.pstr.files.FileItem;
import com.threestar.applockadvance.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppsFragment extends Fragment implements View.OnClickListener {
	ImageView yesButton;
	ImageView noButton;
	ArrayList<FileItem> apps;
	private RecyclerView recyclerView;
	private MoreAppsAdapter adapter;

	// Downloads the app list once and keeps it in PreferenceKeys.cachedApps
	private void loadApps() {
		// With a cache present, or with no network, this shows the cache if there is one. With
		// neither, the grid stays empty and no retry is scheduled.
		if (PreferenceKeys.cachedApps == null && isNetworkAvailable()) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("categoryName", "3 Star 2");
			client.post("http://apps.example/Moreapps/json.php", params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					try {
						JSONObject object = new JSONObject(responseBody);
						JSONArray array = object.getJSONArray("frontlink");
						// The cache is replaced before parsing. If an entry lacks a key, the
						// exception leaves cachedApps holding only the items parsed so far, and
						// showApps is skipped.
						PreferenceKeys.cachedApps = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							FileItem item = new FileItem();
							item.setName(obj.getString("logo"));
							item.setPath(obj.getString("link_path"));
							PreferenceKeys.cachedApps.add(item);
						}
						showApps();
					} catch (Exception ignored) {
					}
				}

				// On failure cachedApps stays null. moreAppsLoadPending was already cleared, so
				// later onCreateView calls show nothing instead of fetching again.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				}
			});
		} else {
			if (PreferenceKeys.cachedApps != null) {
				showApps();
			}
		}
	}

	private void showApps() {
		// Copies the cached items into a new list so the adapter holds its own ArrayList; the
		// FileItem objects themselves are shared with the cache.
		apps = new ArrayList<>();

		for (int i = 0; i < PreferenceKeys.cachedApps.size(); i++) {
			if (i < PreferenceKeys.cachedApps.size()) {
				apps.add(PreferenceKeys.cachedApps.get(i));
			}
		}

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		adapter = new MoreAppsAdapter(apps, getActivity());
		recyclerView.setAdapter(adapter);
	}

	private void setListeners() {
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}

	private void bindViews(View v) {
		recyclerView = (RecyclerView) v.findViewById(R.id.recycler_more);
		yesButton = (ImageView) v.findViewById(R.id.iv_yes);
		noButton = (ImageView) v.findViewById(R.id.iv_no);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.more_app_fragment, container, false);
		bindViews(v);
		setListeners();
		// On first entry the flag clears only when a network is available. Offline, it stays set,
		// so the next onCreateView tries the download again.
		if (PreferenceKeys.moreAppsLoadPending) {
			if (isNetworkAvailable()) {
				PreferenceKeys.moreAppsLoadPending = false;
				loadApps();
			}
		} else if (!isNetworkAvailable() && PreferenceKeys.cachedApps != null) {
			showApps();
		} else {
			if (PreferenceKeys.moreAppsLoadPending) {
				try {
					PreferenceKeys.moreAppsLoadPending = false;
					loadApps();
				} catch (Exception ignored) {

				}
			} else {
				try {
					if (PreferenceKeys.cachedApps != null) {
						showApps();
					}
				} catch (Exception ignored) {

				}
			}
		}
		return v;
	}

	/**
	 * Uses getActivity(), so it needs the fragment attached. It reports true only when an active
	 * network exists and is both available and connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_yes:
				// Nulling the cache means any later loadApps call downloads the list again.
				PreferenceKeys.cachedApps = null;
				getActivity().finish();
				break;
			case R.id.iv_no:
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
				break;
		}
	}
}
