/*
 * Stand-in for libVLC's video output interface (org.videolan.libvlc.interfaces): the stand-in
 * player draws nothing on the view it is given.
 */
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();
}
