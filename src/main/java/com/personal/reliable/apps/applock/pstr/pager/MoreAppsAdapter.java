/*
 * Shows a grid of remote app thumbnails from a list of FileItem values. Glide loads each image
 * from a fixed web folder joined with the item's name. A tap opens the item's path as a URI
 * through an ACTION_VIEW intent. The list and the context are kept by reference and used on every
 * bind and click.
 */
package com.personal.reliable.apps.applock.pstr.pager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.personal.reliable.apps.applock.pstr.files.FileItem;
import com.threestar.applockadvance.R;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    ArrayList<FileItem> apps=null;

    Context context;

    public MoreAppsAdapter(ArrayList<FileItem> apps,Context context){
        this.apps=apps;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail((ThumbnailHolder) holder, position);
    }

    public void bindThumbnail(ThumbnailHolder holder, final int position) {

        // The loading drawable shows until the remote image arrives. The address is the base
        // folder plus getName(), joined as plain strings with no encoding.
        Glide.with(context).load("http://publisher.example/Moreapps/"+apps.get(position).getName()).placeholder(R.drawable.loading).crossFade().into(holder.thumbnail);

        // The listener captures the position given at this bind, unlike the media holders, which
        // ask getAdapterPosition at tap time. Each rebind replaces the previous listener.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The path is parsed as a URI, and the system picks an app that handles
                // ACTION_VIEW for it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).getPath())));

            }
        });
    }

    public ThumbnailHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_app_grid_item, parent, false);
        return new ThumbnailHolder(view);
    }

    /**
     * Declared as an inner class, so each holder keeps a reference to its adapter.
     */
    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.more_app_thumbnail);
        }

    }


}
