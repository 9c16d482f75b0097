/*
 * A MediaItem that also carries a name, stored as given with no check.
 */
package com.personal.reliable.apps.applock.pstr.files;

import com.personal.reliable.apps.applock.pstr.media.MediaItem;

public class FileItem extends MediaItem {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
