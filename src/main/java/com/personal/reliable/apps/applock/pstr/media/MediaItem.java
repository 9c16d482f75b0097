/*
 * Holds one media file path, set through setPath after construction and read by the media
 * adapters.
 */
package com.personal.reliable.apps.applock.pstr.media;

public class MediaItem {
    protected String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
