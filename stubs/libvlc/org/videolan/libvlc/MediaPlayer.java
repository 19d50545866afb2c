/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc). It decodes and shows nothing: it keeps
 * what the app sets (media, playing or paused, time, audio and subtitle track, event listener) and
 * gives it back. Events reach the listener only when a caller hands them to it.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {
    public static class Event {
        public static final int EndReached = 0x109;
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }
    };
    private Media media;
    private EventListener eventListener;
    private boolean playing;
    private long time;
    private int audioTrack = -1;
    private int spuTrack = -1;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setAspectRatio(String aspect) {
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public void setMedia(Media media) {
        this.media = media;
        time = 0;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        playing = media != null;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        time = 0;
    }

    public void release() {
        stop();
        media = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getLength() {
        return media == null ? 0 : media.length;
    }

    public long getTime() {
        return time;
    }

    /**
     * Only stores the value: here time stands still while playing, whereas libVLC's player time
     * advances as the media plays.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public TrackDescription[] getAudioTracks() {
        return media == null ? null : media.audioTracks;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    /**
     * Takes any index and always returns true, where libVLC reports whether the track could be
     * selected; setSpuTrack does the same.
     */
    public boolean setAudioTrack(int index) {
        audioTrack = index;
        return true;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }
}
