/*
 * Robolectric tests of VideoPlayerActivity over two storage volumes added through Phone.addVolume,
 * each holding media files and one non-media file. A name saved in the "songDoc0" queue before the
 * build is played first. The tests then drive the libvlc MediaPlayer through button clicks, the
 * seek bar listener, raw touch events, player events and lifecycle steps. The static helpers
 * field, song and saved are shared with the package's other test classes.
 */
package com.ralvinix.qekoktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import host.Phone;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private File first;
    private File second;

    /**
     * Reads a private field declared on the object's own class, not on a superclass, and casts it
     * to whatever type the caller assigns. A wrong type fails at that assignment with
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Creates an empty file under the volume, making parent folders as needed. A file that already
     * exists is left as it is.
     */
    static File song(File volume, String path) throws IOException {
        File file = new File(volume, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Returns the "selectedSongs" set saved under that preference name, or an empty set when none
     * was saved.
     */
    static Set<String> saved(String songDoc) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(songDoc, Context.MODE_PRIVATE)
                .getStringSet("selectedSongs", Collections.emptySet());
    }

    @Before
    public void setUp() throws IOException {
        first = storage.newFolder("first");
        second = storage.newFolder("second");
        // The first volume holds one song and a text file. The second holds an upper-case .MP3 and
        // a .flac without underscores, so three names are expected in all.
        song(first, "Music/周杰伦_晴天_国语.mp4");
        song(first, "Music/notes.txt");
        song(second, "Download/Beyond_海阔天空_粤语.MP3");
        song(second, "Download/无名.flac");
        Phone.addVolume(first);
        Phone.addVolume(second);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sends down, move and up 10 ms apart starting from (300, 300), so a 400-pixel offset is
     * covered in 20 ms. The assertions below treat this as a fling in that direction.
     */
    private static void fling(VideoPlayerActivity activity, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    /**
     * Saves one queued name before the activity is built, so the activity starts by playing it.
     */
    private static VideoPlayerActivity startWithQueued(String song) {
        RuntimeEnvironment.getApplication().getSharedPreferences("songDoc0", Context.MODE_PRIVATE).edit()
                .putStringSet("selectedSongs", Collections.singleton(song)).commit();
        return Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
    }

    @Test
    public void listsTheMediaFilesOfEveryVolumeAsSingerTitle() throws Exception {
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        PlaylistManager manager = field(activity, "playlistManager");
        assertEquals(new HashSet<>(Arrays.asList("周杰伦-晴天", "Beyond-海阔天空", "无名.flac")),
                new HashSet<>(manager.availableSongs));
        assertEquals(3, manager.availableSongs.size());
    }

    @Test
    public void playsTheQueuedSongFromItsVolumeThenTheNextAtTheEnd() throws Exception {
        VideoPlayerActivity activity = startWithQueued("Beyond-海阔天空");
        MediaPlayer player = field(activity, "mediaPlayer");
        assertEquals("file:///" + new File(second, "Download/Beyond_海阔天空_粤语.MP3").getAbsolutePath(),
                player.getMedia().getUri().toString());
        assertTrue(player.isPlaying());
        // Starting playback takes the song out of the saved queue.
        assertTrue(saved("songDoc0").isEmpty());
        assertTrue(((TextView) activity.findViewById(R.id.tv_current_song)).getText().toString().startsWith("Beyond-海阔天空"));
        idle(1000);
        // After one second, subtitles are off (track -1). The favourite button is orange because
        // this song is not yet a favourite.
        assertEquals(-1, player.getSpuTrack());
        assertEquals(activity.getColor(android.R.color.holo_orange_light),
                ((Button) activity.findViewById(R.id.btn_favority)).getCurrentTextColor());

        // When a song ends, it is added to "songDoc2", and the next song comes from the available
        // list on one of the volumes.
        player.getEventListener().onEvent(new MediaPlayer.Event(MediaPlayer.Event.EndReached));
        PlaylistManager manager = field(activity, "playlistManager");
        assertTrue(manager.availableSongs.contains(manager.currentSong));
        assertTrue(player.getMedia().getUri().toString().startsWith("file:///" + storage.getRoot().getAbsolutePath()));
        assertEquals(Collections.singleton("Beyond-海阔天空"), saved("songDoc2"));
    }

    @Test
    public void buttonsToggleFavouriteSwitchTheAudioTrackAndRepeat() throws Exception {
        VideoPlayerActivity activity = startWithQueued("周杰伦-晴天");
        MediaPlayer player = field(activity, "mediaPlayer");
        Button favourite = activity.findViewById(R.id.btn_favority);
        // The favourite button toggles. The first click saves the song to "songDoc2" and greys the
        // button; the second removes it and turns the button orange again.
        favourite.performClick();
        assertEquals(Collections.singleton("周杰伦-晴天"), saved("songDoc2"));
        assertEquals(activity.getColor(android.R.color.darker_gray), favourite.getCurrentTextColor());
        favourite.performClick();
        assertTrue(saved("songDoc2").isEmpty());
        assertEquals(activity.getColor(android.R.color.holo_orange_light), favourite.getCurrentTextColor());

        Button audio = activity.findViewById(R.id.btn_switch_audio_track);
        // With the default media only the label changes. After three tracks are set, with -1 as
        // the disabled one, clicks alternate between tracks 1 and 2.
        audio.performClick();
        assertEquals("伴唱", audio.getText().toString());
        assertEquals(-1, player.getAudioTrack()); // two or fewer tracks: left alone
        player.getMedia().audioTracks = new MediaPlayer.TrackDescription[] {
                new MediaPlayer.TrackDescription(-1, "Disable"), new MediaPlayer.TrackDescription(1, "原唱"),
                new MediaPlayer.TrackDescription(2, "伴唱")};
        audio.performClick();
        assertEquals("原唱", audio.getText().toString());
        assertEquals(1, player.getAudioTrack());
        audio.performClick();
        assertEquals(2, player.getAudioTrack());

        // Repeat puts the current song back into the queue.
        activity.findViewById(R.id.btn_repeat).performClick();
        assertEquals(Collections.singleton("周杰伦-晴天"), saved("songDoc0"));
    }

    @Test
    public void seekBarTouchFlingsBackAndLifecycleDriveThePlayer() throws Exception {
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        VideoPlayerActivity activity = controller.get();
        MediaPlayer player = field(activity, "mediaPlayer");
        // With a length of 200000 ms, seek bar progress 25 seeks to 50000 ms, a quarter of the
        // length.
        player.getMedia().length = 200000;
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 25, true);
        assertEquals(50000, player.getTime());

        // A rightward fling adds 5000 ms and shows a toast, and a leftward fling takes the 5000 ms
        // back.
        fling(activity, 400, 0);
        assertEquals(55000, player.getTime());
        assertEquals("前进5‘", ShadowToast.getTextOfLatestToast());
        fling(activity, -400, 0);
        assertEquals(50000, player.getTime());

        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart count as a tap, which pauses playback and
        // shows a toast.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertFalse(player.isPlaying());
        assertEquals("暂停", ShadowToast.getTextOfLatestToast());
        // Pause then resume restarts playback, while pause alone stops it.
        controller.pause().resume();
        assertTrue(player.isPlaying());
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();

        Object before = player.getMedia();
        // An upward fling loads different media.
        fling(activity, 0, -400);
        assertTrue(before != player.getMedia());

        TextView info = activity.findViewById(R.id.tv_current_song);
        // After five downward flings and ten virtual seconds, the song line shows activity.ad.
        for (int i = 0; i < 5; i++) {
            fling(activity, 0, 400);
        }
        idle(10000);
        assertEquals(activity.ad, info.getText().toString());

        // Leaving takes two back presses: the first shows a toast and keeps the activity open.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // After destroy, a virtual minute passes and nothing rewrites the song line, so no timer
        // keeps updating it.
        controller.destroy();
        info.setText("");
        idle(60000);
        assertEquals("", info.getText().toString());
    }
}
