/*
 * Adapts a list of drawable ids to fixed-height, centre-cropped ImageViews, one per id.
 */
package com.personal.reliable.apps.applock.pstr.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid adapter showing one ImageView per drawable id of the list.
 */
public class ThemeAdapter extends BaseAdapter {
    /**
     * The list reference is kept, so later edits to it show only after notifyDataSetChanged.
     */
    private final ArrayList<Integer> images;

    public ThemeAdapter(ArrayList<Integer> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. Only an ImageView made here is expected back.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 160 dp in pixels, for example 320 px at density 2.0.
            int height = (int) (160 * parent.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        }
        // Set on every call, since a recycled view still shows its previous image.
        image.setImageResource(images.get(position));
        return image;
    }
}
