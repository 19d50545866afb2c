/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc). The real AAR holds only Android native
 * libraries that no JVM here can load, so this plain stand-in lets the player run: it decodes and
 * shows nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
