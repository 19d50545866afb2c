/*
 * Robolectric tests of the playlist sheet opened from VideoPlayerActivity. Three empty media files
 * on one volume make up the available list. Clicks, text input, long presses and the RecyclerView
 * touch callbacks drive the sheet, while assertions read row titles, row colours and the sets
 * saved in preferences. As these tests use them, "songDoc0" holds the play queue, "songDoc2" holds
 * the favourites, and sheet.songDoc names the set being edited. Every row lookup idles the main
 * looper first so the adapters have bound their rows.
 */
package com.ralvinix.qekoktv;

import static com.ralvinix.qekoktv.VideoPlayerActivityTest.field;
import static com.ralvinix.qekoktv.VideoPlayerActivityTest.saved;
import static com.ralvinix.qekoktv.VideoPlayerActivityTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.Phone;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private VideoPlayerActivity activity;
    private PlaylistFragment sheet;
    private PlaylistManager manager;
    private RecyclerView available;
    private RecyclerView selected;

    @Before
    public void setUp() throws Exception {
        // A file named like Singer_Title(tag)_1.mp4 is listed as Singer-Title(tag), with the
        // number and extension dropped.
        File volume = storage.newFolder("volume");
        song(volume, "Music/周杰伦_晴天(国语)_1.mp4");
        song(volume, "Music/Beyond_海阔天空(粤语)_2.mp3");
        song(volume, "Download/Adele_Hello(英语)_1.mkv");
        Phone.addVolume(volume);
        activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        manager = field(activity, "playlistManager");
        sheet = field(activity, "playlistFragment");
        assertFalse(sheet.isAdded()); // the first showing closed itself
        activity.findViewById(R.id.btn_show_list).performClick();
        idle();
        // The sheet has to be opened again with the list button before its views can be read.
        assertTrue(sheet.getDialog().isShowing());
        available = sheet.getView().findViewById(R.id.available_songs_list);
        selected = sheet.getView().findViewById(R.id.selected_songs_list);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so pending adapter updates are laid out. findViewHolderForAdapterPosition
     * returns null for a row that is not bound, which would throw here.
     */
    private View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads each row's title in adapter order through row(), so every position must have a bound
     * view holder.
     */
    private List<String> rows(RecyclerView list) {
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(R.id.song_title)).getText().toString());
        }
        return texts;
    }

    /**
     * Clicks a view inside the sheet, then idles so the work the click posted is finished before
     * the next assertion.
     */
    private void click(int id) {
        sheet.getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void clickQueuesASongGreysItAndDismissCloses() {
        // The row is found by name in manager.availableSongs rather than by a fixed index, so the
        // test holds whatever order the scan produced.
        int position = manager.availableSongs.indexOf("周杰伦-晴天(国语)");
        // One click queues the song, saves it in "songDoc0" and turns its available row grey.
        row(available, position).performClick();
        assertEquals(Collections.singletonList("周杰伦-晴天(国语)"), rows(selected));
        assertEquals(Collections.singleton("周杰伦-晴天(国语)"), saved("songDoc0"));
        assertEquals(Color.GRAY, ((ColorDrawable) row(available, position).getBackground()).getColor());
        click(R.id.btn_dismiss);
        assertFalse(sheet.isAdded());
    }

    @Test
    public void searchAndTagButtonsFilterTheList() {
        EditText search = sheet.getView().findViewById(R.id.search_bar);
        // The search text filters the titles: "晴" and "Hello" each leave one row, "5" instead
        // changes activity.ad, and "Z", which no name contains, shows all three rows rather than
        // none.
        search.setText("晴");
        assertEquals(Collections.singletonList("周杰伦-晴天(国语)"), rows(available));
        search.setText("Hello");
        assertEquals(Collections.singletonList("Adele-Hello(英语)"), rows(available));
        search.setText("5");
        assertEquals("5.9元代装卡拉OK", activity.ad);
        search.setText("Z");
        assertEquals(3, rows(available).size());
        // Tag buttons filter by the tag in parentheses, and each leaves one row here.
        click(R.id.btn_cartoneses);
        assertEquals(Collections.singletonList("Beyond-海阔天空(粤语)"), rows(available));
        click(R.id.btn_english);
        assertEquals(Collections.singletonList("Adele-Hello(英语)"), rows(available));
        click(R.id.btn_chinese);
        assertEquals(Collections.singletonList("周杰伦-晴天(国语)"), rows(available));
    }

    @Test
    public void favouritesShowAndLongPressSendsQueueEditsToThem() {
        // This is written after setUp, so the click on the favourites button is what reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("songDoc2", Context.MODE_PRIVATE).edit()
                .putStringSet("selectedSongs", Collections.singleton("Beyond-海阔天空(粤语)")).commit();
        click(R.id.btnFavrite);
        assertEquals(Collections.singletonList("Beyond-海阔天空(粤语)"), rows(available));
        // The active favourites button shows its text in red.
        assertEquals(Color.RED, ((Button) sheet.getView().findViewById(R.id.btnFavrite)).getCurrentTextColor());

        // A long press switches the queue list to the favourites: the selected list shows the
        // "songDoc2" set and sheet.songDoc becomes "songDoc2". A tag button switches back to
        // "songDoc0".
        sheet.getView().findViewById(R.id.btnFavrite).performLongClick();
        assertEquals(Collections.singletonList("Beyond-海阔天空(粤语)"), rows(selected));
        assertEquals("songDoc2", sheet.songDoc);
        row(available, 0).performClick();
        click(R.id.btn_english);
        assertEquals("songDoc0", sheet.songDoc);
    }

    @Test
    public void favouriteEditsLeaveTheQueueOutOfTheFavourites() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("songDoc2", Context.MODE_PRIVATE).edit()
                .putStringSet("selectedSongs", Collections.singleton("Beyond-海阔天空(粤语)")).commit();
        // The song queued first stays on top after the long press, with the favourites listed
        // after it. Yet the next click saves only into "songDoc2", so the queued song is never
        // copied into the favourites.
        row(available, manager.availableSongs.indexOf("周杰伦-晴天(国语)")).performClick();
        sheet.getView().findViewById(R.id.btnFavrite).performLongClick();
        assertEquals(Arrays.asList("周杰伦-晴天(国语)", "Beyond-海阔天空(粤语)"), rows(selected));
        row(available, manager.availableSongs.indexOf("Adele-Hello(英语)")).performClick();
        assertEquals(new java.util.HashSet<>(Arrays.asList("Beyond-海阔天空(粤语)", "Adele-Hello(英语)")), saved("songDoc2"));
        assertEquals(Arrays.asList("周杰伦-晴天(国语)", "Beyond-海阔天空(粤语)", "Adele-Hello(英语)"), rows(selected));
        // Decoration 0 is the swipe helper. Swiping position 1 right removes that favourite from
        // "songDoc2", while "songDoc0" keeps its own queue.
        callback(selected, 0).onSwiped(selected.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        assertEquals(Collections.singleton("Adele-Hello(英语)"), saved("songDoc2"));
        assertEquals(Collections.singleton("周杰伦-晴天(国语)"), saved("songDoc0"));
    }

    @Test
    public void adapterWithoutAManagerGreysSelectedSongsAndDisablesDisabledOnes() {
        // Built with a plain list and a no-op click listener but no manager. A selected name greys
        // its row but leaves it enabled, and a disabled name turns its row off.
        AvailableSongsAdapter adapter = new AvailableSongsAdapter(new ArrayList<>(Arrays.asList("A-1", "B-2")), song -> { });
        available.setAdapter(adapter);
        adapter.setSongSelected("A-1", true);
        adapter.setSongEnabled("B-2", false);
        assertEquals(Color.GRAY, ((ColorDrawable) row(available, 0).getBackground()).getColor());
        assertTrue(row(available, 0).isEnabled());
        assertFalse(row(available, 1).isEnabled());
    }

    /**
     * Reads the private mCallback of the ItemTouchHelper at this decoration index, so the tests
     * can call onSwiped and onMove directly instead of simulating gestures. This relies on that
     * field name inside the androidx class.
     */
    private static ItemTouchHelper.Callback callback(RecyclerView list, int index) throws Exception {
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(index));
    }

    @Test
    public void queueSwipeDragDoubleTapAndJumpButtons() throws Exception {
        // Queues the three songs, letting ten virtual seconds pass after each. The now-playing
        // line must still name the first queued song as the next one, so later clicks append
        // rather than jump ahead.
        for (String song : Arrays.asList("周杰伦-晴天(国语)", "Beyond-海阔天空(粤语)", "Adele-Hello(英语)")) {
            row(available, manager.availableSongs.indexOf(song)).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
            assertTrue(((TextView) activity.findViewById(R.id.tv_current_song)).getText().toString()
                    .startsWith(manager.currentSong + "    下一首：周杰伦-晴天(国语)"));
        }
        assertEquals(Arrays.asList("周杰伦-晴天(国语)", "Beyond-海阔天空(粤语)", "Adele-Hello(英语)"), rows(selected));

        // Two clicks on the same queue row act as a double tap and move that song to the top: [A,
        // B, C] with C tapped becomes [C, A, B].
        row(selected, 2).performClick();
        row(selected, 2).performClick();
        assertEquals(Arrays.asList("Adele-Hello(英语)", "周杰伦-晴天(国语)", "Beyond-海阔天空(粤语)"), rows(selected));

        // Decoration 1 handles drags. Moving position 0 onto 1 swaps the two.
        callback(selected, 1).onMove(selected, selected.findViewHolderForAdapterPosition(0),
                selected.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("周杰伦-晴天(国语)", "Adele-Hello(英语)", "Beyond-海阔天空(粤语)"), rows(selected));

        // Swiping position 1 right removes it from the list and from the saved queue.
        callback(selected, 0).onSwiped(selected.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        assertEquals(Arrays.asList("周杰伦-晴天(国语)", "Beyond-海阔天空(粤语)"), rows(selected));
        assertEquals(new java.util.HashSet<>(Arrays.asList("周杰伦-晴天(国语)", "Beyond-海阔天空(粤语)")), saved("songDoc0"));

        Button top = sheet.getView().findViewById(R.id.btn_available_top);
        // The first click on a jump button shows ▼ and the second shows ▲.
        click(R.id.btn_available_top);
        assertEquals("▼", top.getText().toString());
        click(R.id.btn_available_top);
        assertEquals("▲", top.getText().toString());
        Button queueTop = sheet.getView().findViewById(R.id.btn_selected_top);
        click(R.id.btn_selected_top);
        assertEquals("▼", queueTop.getText().toString());
    }
}
