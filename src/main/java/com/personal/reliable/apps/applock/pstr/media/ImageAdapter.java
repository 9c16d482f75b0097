package com.personal.reliable.apps.applock.pstr.media;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.personal.reliable.apps.applock.pstr.AppLockApp;
import com.threestar.applockadvance.R;

import java.util.ArrayList;

public class ImageAdapter extends SelectableAdapter {

    private ArrayList<MediaItem> items;

    private ImageHolder.SelectionListener listener;

    public ImageAdapter(ArrayList<MediaItem> items, ImageHolder.SelectionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageHolder) holder, position);
    }

    public void bindImage(ImageHolder holder, final int position) {

        // Glide gets the application instance, so loads follow the app's lifecycle rather than a
        // screen's. The process drawable shows until the image arrives, and crossFade animates it
        // in. A new load into the same ImageView replaces that view's earlier request, so a
        // recycled holder does not end up showing the old picture.
        Glide.with(AppLockApp.getInstance()).load("file://"+items.get(position).getPath()).placeholder(R.drawable.process).crossFade().into(holder.thumbnail);
        // Reset on every bind because the holder may have shown a selected item before.
        holder.overlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

    }


    public ImageHolder createHolder(ViewGroup parent, int viewtype) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.images_item, null);
        return new ImageHolder(view, listener);
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView thumbnail;
        private final RelativeLayout overlay;
        private SelectionListener listener;

        public interface SelectionListener {
            void onItemClicked(int position);
            boolean onItemLongClicked(int position);
        }

        /**
         * images_item has no title view, so this holder keeps only the thumbnail and the overlay,
         * both looked up once.
         */
        public ImageHolder(View itemView, SelectionListener listener) {
            super(itemView);
            this.listener = listener;
            thumbnail = (ImageView) itemView.findViewById(R.id.img_album);
            overlay = (RelativeLayout) this.itemView.findViewById(R.id.selected_overlay);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Uses the holder's position from getAdapterPosition() at click time, not the position it was bound
                // with.
                listener.onItemClicked(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The press is consumed only when a listener exists and returns true.
            return listener != null && listener.onItemLongClicked(getAdapterPosition());
        }

    }


}
