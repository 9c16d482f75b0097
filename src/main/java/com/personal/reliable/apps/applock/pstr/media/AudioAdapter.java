/*
 * Shows audio files from a list of MediaItem paths in a RecyclerView. Each row shows embedded
 * album art or a fallback image, the file name without folder or extension, and a selection
 * overlay. Selection state lives in SelectableAdapter. AudioHolder passes taps and long presses to
 * the SelectionListener given at construction. When toggleSelection calls notifyItemChanged, the
 * row is bound again and its overlay is redrawn.
 */
package com.personal.reliable.apps.applock.pstr.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.threestar.applockadvance.R;

import java.util.ArrayList;

public class AudioAdapter extends SelectableAdapter {

    private ArrayList<MediaItem> items;

    private AudioHolder.SelectionListener listener;

    public AudioAdapter(ArrayList<MediaItem> items,AudioHolder.SelectionListener listener){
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
        // The cast relies on every holder coming from createHolder, as this adapter has a single
        // view type.
        bindAudio((AudioHolder)holder,position);
    }

    public void bindAudio(AudioHolder holder,final int position){
        // The retriever reads the file during bind on the calling thread and is released once the
        // art is read.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String data = items.get(position).getPath();
        mediaMetadataRetriever.setDataSource(data);
        byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getEmbeddedPicture returns null when the file has no picture, which falls back to
        // no_thumbnail. Otherwise the bytes are decoded at full size on the bind thread.
        if (art != null) {
            Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
            holder.thumbnail.setImageBitmap(songImage);
        } else {
            holder.thumbnail.setImageResource(R.drawable.no_thumbnail);
        }

        String path=items.get(position).getPath();
        // Shows the file name with no folder or extension; "/music/song.mp3" gives "song". A name
        // with no dot is shown whole.
        int dot = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
        holder.title.setText(path.substring(path.lastIndexOf("/")+1,dot));
        // Set on every bind in both states because the holder may have shown a selected item
        // before.
        holder.overlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

    }

    public AudioHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audios_item, null);
        return new AudioHolder(view, listener);
    }

    /**
     * Returns the adapter's own list, so changes made through it change what is shown after a
     * notify call.
     */
    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public static class AudioHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{

        public ImageView thumbnail;
        private final RelativeLayout overlay;
        public TextView title;

        private SelectionListener listener;

        public interface SelectionListener {
            void onItemClicked(int position);
            boolean onItemLongClicked(int position);
        }

        /**
         * The views of audios_item are looked up once here and reused on every bind. The holder
         * itself is the click and long-click listener for the whole row.
         */
        public AudioHolder(View itemView, SelectionListener listener){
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
                // Position comes from getAdapterPosition() at tap time so taps follow the current adapter slot.
                listener.onItemClicked(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press counts as handled only when a listener exists and returns true. With no
            // listener it returns false, leaving the press unconsumed.
            return listener != null && listener.onItemLongClicked(getAdapterPosition());
        }
    }
}
