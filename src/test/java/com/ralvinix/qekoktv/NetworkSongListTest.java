/*
 * Robolectric tests of VideoPlayerActivity when the only storage volume is empty, so its songs
 * must come from the MockWebServer that SongListServer starts over a temporary playlist file. Each
 * test rewrites, deletes or stops that source, then reads the resulting list, the player's media
 * or the latest toast. startPlayer calls Phone.finishBackgroundTasks before returning, and the
 * assertions rely on the list being loaded by then.
 */
package com.ralvinix.qekoktv;

import static com.ralvinix.qekoktv.VideoPlayerActivityTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import host.Phone;
import host.SongListServer;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NetworkSongListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File playlist;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Phone.addVolume(folder.newFolder("empty"));
        playlist = folder.newFile("playlist.txt");
        server = SongListServer.start(playlist);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clears the https proxy properties so that none remain set for later tests.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private VideoPlayerActivity startPlayer() throws Exception {
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        Phone.finishBackgroundTasks();
        return activity;
    }

    @Test
    public void withNoLocalSongsThePlayerFetchesTheListAndPlaysFromIt() throws Exception {
        // Blank lines are skipped and surrounding spaces trimmed, so the three-line file yields
        // exactly the two URLs, in file order.
        Files.write(playlist.toPath(), "https://media.example/one.mp4\n\n  https://media.example/two.mp4 \n"
                .getBytes(StandardCharsets.UTF_8));
        VideoPlayerActivity activity = startPlayer();
        PlaylistManager manager = field(activity, "playlistManager");
        assertEquals(Arrays.asList("https://media.example/one.mp4", "https://media.example/two.mp4"), manager.availableSongs);
        MediaPlayer player = field(activity, "mediaPlayer");
        // Playback must start with one of the fetched URLs as its media.
        assertTrue(manager.availableSongs.contains(player.getMedia().getUri().toString()));
    }

    @Test
    public void failuresShowTheirToast() throws Exception {
        // The same start is repeated against three worse sources: a list of only blank lines, a
        // deleted playlist file, and a stopped server. Each must leave its own latest toast.
        Files.write(playlist.toPath(), "\n  \n".getBytes(StandardCharsets.UTF_8));
        startPlayer();
        assertEquals("本地没有可播放的歌曲，且网络不能访问", ShadowToast.getTextOfLatestToast());

        playlist.delete();
        startPlayer();
        assertEquals("服务器响应失败", ShadowToast.getTextOfLatestToast());

        server.shutdown();
        startPlayer();
        assertEquals("没有可播放的歌曲", ShadowToast.getTextOfLatestToast());
    }
}
