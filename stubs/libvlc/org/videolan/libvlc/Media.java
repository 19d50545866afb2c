/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): it keeps the URI it is given. It decodes
 * nothing, so its length and audio tracks are what a caller gives it, none by default.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;
    public long length;
    public MediaPlayer.TrackDescription[] audioTracks;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void release() {
    }
}
