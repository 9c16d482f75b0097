/*
 * Shows video files from MediaItem paths in a RecyclerView. Each row shows a generated frame
 * thumbnail or a fallback image, the file name without folder or extension, and a selection
 * overlay from SelectableAdapter. VideoHolder forwards taps and long presses, by current adapter
 * position, to the SelectionListener given at construction. Toggling a selection rebinds the row,
 * which regenerates its thumbnail.
 */
package com.personal.reliable.apps.applock.pstr.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.threestar.applockadvance.R;

import java.util.ArrayList;

public class VideoAdapter extends SelectableAdapter {

    private ArrayList<MediaItem> items;

    private VideoHolder.SelectionListener listener;

    public VideoAdapter(ArrayList<MediaItem> items,VideoHolder.SelectionListener listener){
        this.items=items;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoHolder)holder,position);
    }

    public void bindVideo(VideoHolder holder,final int position){
        // createVideoThumbnail decodes a frame on the calling thread during bind and returns null
        // when it cannot, which falls back to no_thumbnail. MINI_KIND asks for the small thumbnail
        // size.
        Bitmap thumb =  ThumbnailUtils.createVideoThumbnail(items.get(position).getPath(),  MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb != null) {
            holder.thumbnail.setImageBitmap(thumb);
        } else {
            holder.thumbnail.setImageResource(R.drawable.no_thumbnail);
        }

        String path=items.get(position).getPath();
        // Name without folder or extension, e.g. "/dcim/clip.mp4" gives "clip"; a name with no dot
        // is shown whole.
        int dot = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
        holder.title.setText(path.substring(path.lastIndexOf("/")+1,dot));
        // Set on every bind in both states, since recycled holders keep their last visibility.
        holder.overlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Inflates videos_item, whose views VideoHolder looks up by the same ids the audio rows use.
     */
    public VideoHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.videos_item, null);
        return new VideoHolder(view, listener);
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public static class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{

        public ImageView thumbnail;
        private final RelativeLayout overlay;
        public TextView title;

        private SelectionListener listener;

        public interface SelectionListener {
            void onItemClicked(int position);
            boolean onItemLongClicked(int position);
        }

        /**
         * Views are found once here and reused on each bind. The holder listens for clicks and
         * long clicks on the whole row.
         */
        public VideoHolder(View itemView, SelectionListener listener){
            super(itemView);
            this.listener=listener;
            thumbnail = (ImageView) itemView.findViewById(R.id.img_album);
            overlay = (RelativeLayout) this.itemView.findViewById(R.id.selected_overlay);
            title=(TextView) this.itemView.findViewById(R.id.audionameLBL);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reports the current slot from getAdapterPosition() at tap time.
                listener.onItemClicked(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Handled only when a listener exists and returns true; otherwise the press is left
            // unconsumed.
            return listener != null && listener.onItemLongClicked(getAdapterPosition());
        }
    }
}
