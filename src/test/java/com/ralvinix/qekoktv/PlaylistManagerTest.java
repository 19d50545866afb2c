/*
 * Robolectric tests that call PlaylistManager directly, built with an empty array and the
 * application context and no activity. They cover the storage scan that maps display names to file
 * names, the choice of the next song from the saved queue or the available list, and the
 * preference sets "songDoc0" and "songDoc2" it edits. JUnit builds a new instance for each test
 * method, so each test gets a fresh manager.
 */
package com.ralvinix.qekoktv;

import static com.ralvinix.qekoktv.VideoPlayerActivityTest.saved;
import static com.ralvinix.qekoktv.VideoPlayerActivityTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final PlaylistManager manager = new PlaylistManager(new String[0], context);

    @Test
    public void storageScanKeepsMediaFilesAndReducesTheirNames() throws Exception {
        File volume = storage.getRoot();
        song(volume, "Music/Singer_Title_1_extra.mp4");
        song(volume, "Music/Live.WAV");
        song(volume, "Music/cover.jpg");
        song(volume, "Download/Band_Song.mkv");
        new File(volume, "Download/folder.mp3").mkdirs();
        List<String> songs = manager.getAllSongsFromStorage(volume.getPath());
        // Singer_Title_1_extra.mp4 reduces to Singer-Title. Band_Song.mkv, with a single
        // underscore, becomes Band-Song.mkv with its extension kept, and a name without
        // underscores stays as it is.
        assertEquals(new HashSet<>(Arrays.asList("Singer-Title", "Live.WAV", "Band-Song.mkv")), new HashSet<>(songs));
        assertEquals(3, songs.size());
        // songsMap maps each display name back to its bare file name.
        assertEquals("Singer_Title_1_extra.mp4", manager.songsMap.get("Singer-Title"));
        assertEquals("Band_Song.mkv", manager.songsMap.get("Band-Song.mkv"));
    }

    @Test
    public void nextSongTakesTheQueueBeforeARandomOne() {
        manager.availableSongs.add("Only-One");
        manager.songsMap.put("Only-One", "Only_One_1.mp4");
        manager.songsMap.put("Queued-Song", "Queued_Song_1.mp4");
        // Queued entries are taken before anything from availableSongs, in the order they were
        // added, and each is removed from "songDoc0" as it is taken.
        manager.addSongToSelected("Queued-Song", "songDoc0");
        manager.addSongToSelected("https://media.example/a.mp4", "songDoc0");
        assertEquals(new HashSet<>(Arrays.asList("Queued-Song", "https://media.example/a.mp4")), saved("songDoc0"));

        // A queued name goes through songsMap to its file name, while a URL comes back unchanged.
        assertEquals("Queued_Song_1.mp4", manager.getNextSong());
        assertEquals(Collections.singleton("https://media.example/a.mp4"), saved("songDoc0"));
        assertEquals("https://media.example/a.mp4", manager.getNextSong());
        assertTrue(saved("songDoc0").isEmpty());
        // With the queue empty and one available song, the random pick can only be that song.
        assertEquals("Only_One_1.mp4", manager.getNextSong());

        // A URL in availableSongs is returned as it is, as with the network list.
        manager.availableSongs = Arrays.asList("https://media.example/b.mp4");
        assertEquals("https://media.example/b.mp4", manager.getNextSong());
        manager.availableSongs = Collections.emptyList();
        assertEquals("https://media.example/b.mp4", manager.getNextSong()); // nothing left: the last again
    }

    @Test
    public void saveFilesKeepTheQueueAndTheFavourites() {
        // appendSelectedSongs saves the current song after reducing it: a path ending in
        // Singer_Title_1.mp4 is saved as "Singer-Title", and a plain name stays.
        manager.currentSong = "/storage/Music/Singer_Title_1.mp4";
        manager.appendSelectedSongs("songDoc2");
        manager.currentSong = "Plain.mp3";
        manager.appendSelectedSongs("songDoc2");
        assertEquals(new HashSet<>(Arrays.asList("Singer-Title", "Plain.mp3")), saved("songDoc2"));

        List<String> favourites = manager.loadFavriteSongs(context, "songDoc2");
        assertEquals(2, favourites.size());
        // Loading a set that was never saved yields a list equal to the favourites just loaded.
        assertEquals(favourites, manager.loadFavriteSongs(context, "nothingSaved"));
        // The name passed picks which saved set changes, so removing from "songDoc0" leaves
        // "songDoc2" with both entries.
        manager.removeSongFromAVailable("Plain.mp3", "songDoc0");
        assertEquals(2, saved("songDoc2").size());
        manager.removeSongFromAVailable("Plain.mp3", "songDoc2");
        assertEquals(Collections.singleton("Singer-Title"), saved("songDoc2"));

        manager.selectedSongs.addAll(Arrays.asList("A", "B", "C"));
        // moveSongToTop moves one entry to the front and keeps the order of the rest: [A, B, C]
        // becomes [C, A, B].
        manager.moveSongToTop("C", "songDoc0");
        assertEquals(Arrays.asList("C", "A", "B"), manager.selectedSongs);
        manager.removeSongFromSelected("A", "songDoc0");
        assertEquals(new HashSet<>(Arrays.asList("C", "B")), saved("songDoc0"));
        // loadSelectedSongs replaces selectedSongs with the saved set, and a name with nothing
        // saved empties it.
        manager.loadSelectedSongs(context, "songDoc0");
        assertEquals(new HashSet<>(Arrays.asList("C", "B")), new HashSet<>(manager.selectedSongs));
        manager.loadSelectedSongs(context, "nothingSaved");
        assertTrue(manager.selectedSongs.isEmpty());
    }
}
