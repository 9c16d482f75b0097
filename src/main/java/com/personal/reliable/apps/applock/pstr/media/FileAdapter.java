/*
 * Shows arbitrary files from MediaItem paths in a RecyclerView. Each row gets an icon picked from
 * the file extension, the full file name, and a selection overlay driven by SelectableAdapter. It
 * reuses the audios_item layout and its view ids. FileHolder forwards taps and long presses, by
 * current adapter position, to the SelectionListener given at construction.
 */
package com.personal.reliable.apps.applock.pstr.media;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.threestar.applockadvance.R;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends SelectableAdapter {

    private ArrayList<MediaItem> items;

    private FileHolder.SelectionListener listener;

    public FileAdapter(ArrayList<MediaItem> items, FileHolder.SelectionListener listener){
        this.items=items;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Returns everything after the last dot, so "archive.tar.gz" gives "gz". With no dot,
     * lastIndexOf gives -1, the start becomes 0 and the whole name comes back, so "README" gives
     * "README".
     */
    public String getExtension(String name) {
        name = name.substring(name.lastIndexOf(".") + 1, name.length());
        return name;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFile((FileHolder) holder, position);
    }

    public void bindFile(FileHolder holder, final int position) {

        // Only the file name goes to getExtension, so dots in folder names are never considered.
        String extension=getExtension(new File(items.get(position).getPath()).getName());
        // Matching ignores case, so "Report.PDF" gets the pdf icon. An extension not listed here
        // gets the default icon, as does a dotless name unless the whole name spells one of these.
        if (extension.equalsIgnoreCase("zip")
                || extension.equalsIgnoreCase("zipx")
                || extension.equalsIgnoreCase("tar")
                || extension.equalsIgnoreCase("gz")
                || extension.equalsIgnoreCase("rar")
                || extension.equalsIgnoreCase("jar")
                || extension.equalsIgnoreCase("dar")
                || extension.equalsIgnoreCase("z")
                || extension.equalsIgnoreCase("xz")) {
            holder.icon.setImageResource(R.drawable.zip_file_icon);
        } else if (extension.equalsIgnoreCase("doc")
                || extension.equalsIgnoreCase("docx")) {
            holder.icon.setImageResource(R.drawable.doc_file_icon);
        } else if (extension.equalsIgnoreCase("apk")) {
            holder.icon.setImageResource(R.drawable.apk_file_icon);
        } else if (extension.equalsIgnoreCase("pdf")) {
            holder.icon.setImageResource(R.drawable.pdf_file_icon);
        } else if (extension.equalsIgnoreCase("txt")) {
            holder.icon.setImageResource(R.drawable.text_file_icon);
        } else {
            holder.icon.setImageResource(R.drawable.default_file_icon);
        }

        // Unlike the audio and video rows, the name here keeps its extension.
        holder.name.setText(new File(items.get(position).getPath()).getName());

        // Reset on every bind since a recycled holder may carry a previous item's overlay.
        holder.overlay.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

    }

    public FileHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audios_item, null);
        return new FileHolder(view, listener);
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public static class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView icon;
        private final RelativeLayout overlay;
        public TextView name;

        private SelectionListener listener;

        public interface SelectionListener {
            void onItemClicked(int position);
            boolean onItemLongClicked(int position);
        }

        /**
         * Looks up the audios_item views once, reusing img_album for the icon and audionameLBL for
         * the name. The holder listens for clicks and long clicks on the whole row.
         */
        public FileHolder(View itemView, SelectionListener listener) {
            super(itemView);
            this.listener=listener;
            icon = (ImageView) itemView.findViewById(R.id.img_album);
            overlay = (RelativeLayout) this.itemView.findViewById(R.id.selected_overlay);
            name=(TextView) this.itemView.findViewById(R.id.audionameLBL);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The click reports the slot the holder is in now, through getAdapterPosition().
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
