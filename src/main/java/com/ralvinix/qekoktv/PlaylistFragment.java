/*
 * Shows a full-screen bottom sheet with the available songs next to the queued (selected) songs.
 * Both lists are read and changed through a shared PlaylistManager, which must be set with
 * setPlaylistManager before the view is created. Tapping an available song queues it. Swipes and
 * row actions remove or move queued songs, and drags reorder them. Search text and the language
 * buttons filter the available list. The songDoc field picks which preference file the manager
 * writes on each change: the queue file by default, the favourites file after a long press on the
 * favourites button, and the queue again whenever a filter runs.
 */
package com.ralvinix.qekoktv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistFragment extends BottomSheetDialogFragment {

    private EditText searchBar;
    private RecyclerView availableSongsList, selectedSongsList;

    private Button btnAvailableTop, btnSelectedTop, btnDismiss, btnFavrite, btnCantonese, btnEnglish, btnChinese,btnTheatre,btnRevolution;

    /**
     * Holds what the available adapter shows after a filter or favourites load; a favourites tap
     * replaces it with the manager's own favourites list rather than a copy.
     */
    private List<String> filteredAvailableSongs = new ArrayList<>();  // 存储过滤后的歌曲列表

    public PlaylistManager playlistManager;

    public SelectedSongsAdapter selectedSongsAdapter;
    public AvailableSongsAdapter availableSongsAdapter;
    private String[] paths;
    /**
     * Set only when the host context is a VideoPlayerActivity; the search listener writes its ad
     * field.
     */
    private VideoPlayerActivity videoPlayerActivity;
    /**
     * Stays true until the first onCreateView of this instance has run its one-time dismiss.
     */
    private boolean first = true;
    /**
     * Passed to every manager add, remove and move: "songDoc0" saves the queue, "songDoc2" saves
     * the favourites.
     */
    public String songDoc = "songDoc0";
    public void setPlaylistManager(PlaylistManager playlistManager) {
        this.playlistManager = playlistManager;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VideoPlayerActivity) {
            videoPlayerActivity = (VideoPlayerActivity) context;
        }
    }


    /**
     * The sheet view exists only once the dialog has started, so it is configured here. It is
     * forced open at full height, with no collapsed or peek state and dragging off, which leaves
     * the buttons as the only way to close it.
     */
    @Override
    public void onStart() {
        super.onStart();

        // 获取 BottomSheetDialog
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

        // 设置状态为展开
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // 跳过折叠状态
        behavior.setSkipCollapsed(true);
        // 设置高度为全屏
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomSheet.setLayoutParams(layoutParams);
        // 禁止底部弹层的拖动
        behavior.setPeekHeight(0);  // 初始不可见
        behavior.setDraggable(false);  // 禁止拖动
    }



    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载布局
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        // Hides the status bar on the dialog's own window, which is separate from the activity's
        // window.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // 设置窗口背景模糊
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        );
        getDialog().getWindow().setAttributes(params);
        // 设置窗口透明度（可选）
        params.alpha = 0.7f;
        // 查找控件
        searchBar = view.findViewById(R.id.search_bar);
        availableSongsList = view.findViewById(R.id.available_songs_list);
        selectedSongsList = view.findViewById(R.id.selected_songs_list);
        btnAvailableTop = view.findViewById(R.id.btn_available_top);
        btnSelectedTop = view.findViewById(R.id.btn_selected_top);
        btnDismiss = view.findViewById(R.id.btn_dismiss);
        btnFavrite = view.findViewById(R.id.btnFavrite);
        btnCantonese = view.findViewById(R.id.btn_cartoneses);
        btnEnglish = view.findViewById(R.id.btn_english);
        btnChinese = view.findViewById(R.id.btn_chinese);

        // playlistManager must already be set. The queue is reloaded from the "songDoc0" file,
        // which stores a set, so the saved order is not kept.
        playlistManager.setContext(getContext());
        playlistManager.loadSelectedSongs(getContext(), "songDoc0");

        // Each adapter is handed the manager's list itself, so changes made through the manager
        // appear once the adapter is notified.
        availableSongsAdapter = new AvailableSongsAdapter(playlistManager.getAvailableSongs(), this::onAvailableSongClicked, playlistManager);
        availableSongsList.setAdapter(availableSongsAdapter);
        availableSongsList.setLayoutManager(new LinearLayoutManager(getContext()));
        availableSongsList.setNestedScrollingEnabled(false);

        selectedSongsAdapter = new SelectedSongsAdapter(playlistManager.getSelectedSongs(), this::onSelectedSongAction);
        selectedSongsList.setAdapter(selectedSongsAdapter);
        selectedSongsList.setLayoutManager(new LinearLayoutManager(getContext()));
        selectedSongsList.setNestedScrollingEnabled(false);


        btnAvailableTop.setOnClickListener(v -> {
            scrollToAvailableTop(availableSongsList);

        });
        btnSelectedTop.setOnClickListener(v -> {
            scrollToSelectTop(selectedSongsList);
        });
        btnDismiss.setOnClickListener(v -> {
            dismissSheet();
        });
        // A tap only shows favourites in the available list and leaves songDoc as it is, so
        // tapping one of them still queues it under the current file.
        btnFavrite.setOnClickListener(v -> {
            // 获取收藏歌曲并更新适配器

            filteredAvailableSongs = playlistManager.loadFavriteSongs(getContext(), "songDoc2");
            availableSongsAdapter.updateSongList(filteredAvailableSongs);
            availableSongsAdapter.notifyDataSetChanged();
            btnFavrite.setTextColor(Color.RED);
        });
        // A long press shows favourites in the queued list instead and switches songDoc to
        // "songDoc2". From then on, adds, removals and moves are saved to the favourites file
        // until a filter resets songDoc.
        btnFavrite.setOnLongClickListener(v -> {
            songDoc = "songDoc2";
            // 获取收藏歌曲并更新适配器

            filteredAvailableSongs = playlistManager.loadFavriteSongs(getContext(), "songDoc2");
            selectedSongsAdapter.updateSongList(filteredAvailableSongs);
            btnFavrite.setTextColor(Color.RED);
            return true;
        });


        btnCantonese.setOnClickListener(v -> {
            setCantonese();
        });
        btnEnglish.setOnClickListener(v -> {
            setEnglish();
        });
        btnChinese.setOnClickListener(v -> {
            setChinese();
        });


        //右滑删除
        ItemTouchHelper.SimpleCallback swipeToRemove = new ItemTouchHelper.SimpleCallback(0 , ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                return false;
            }


            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                // The swiped row's position indexes the manager's queue list directly to find the
                // song to drop.
                int position = viewHolder.getAdapterPosition();
                String song = playlistManager.getSelectedSongs().get(position);
                // Removes the song from the queue and from the list songDoc names, then saves that
                // list; the available list is redrawn as well.
                playlistManager.removeSongFromSelected(song, songDoc);
                selectedSongsAdapter.notifyItemRemoved(position);
                availableSongsAdapter.notifyDataSetChanged();


            }
        };


        // 上下拖动排序
        ItemTouchHelper.SimpleCallback dragToReorder = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0 ) {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                // Dragging swaps neighbours in the manager's queue as the row passes them. The new
                // order lives only in memory until the next save, and that save stores a set
                // anyway.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                Collections.swap(playlistManager.getSelectedSongs(), fromPosition, toPosition);
                selectedSongsAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };

        // Both helpers attach to the queued list, one handling right swipes and one handling
        // vertical drags.
        new ItemTouchHelper(swipeToRemove).attachToRecyclerView(selectedSongsList);
        new ItemTouchHelper(dragToReorder).attachToRecyclerView(selectedSongsList);


        // On this instance's first view creation, the UI thread sleeps one second and then the
        // sheet is dismissed. An interrupt during the wait is rethrown unchecked.
        if (first) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            dismissSheet();
            first = false;
        }

        //搜索定位
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the box empties it; because empty text is ignored below, the list keeps
                // its last filter.
                if (hasFocus) {
                    searchBar.setText("");
                }
            }
        });

        // 搜索框文本变化监听器
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 不需要处理
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // 根据搜索框的内容过滤歌曲列表
                String query = charSequence.toString();


                // Any non-empty input does something. A first character 1–9 sets the activity's ad
                // text from that digit instead of filtering; any other text filters as a whole.
                if (charSequence.toString().length() > 0) {
                    // Example: "5abc" sets ad to the digit 5 followed by fixed text and filters
                    // nothing, while "a5" filters by "a5".
                    if (query.substring(0, 1).equals("2") || query.substring(0, 1).equals("3") || query.substring(0, 1).equals("4") || query.substring(0, 1).equals("5") || query.substring(0, 1).equals("6") || query.substring(0, 1).equals("7") || query.substring(0, 1).equals("8") || query.substring(0, 1).equals("9") || query.substring(0, 1).equals("1")) {
                        videoPlayerActivity.ad = query.substring(0, 1) + ".9元代装卡拉OK";

                    } else {
                        filterAvailableSongs(query);

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 不需要处理
            }
        });

        return view;
    }

    // 根据搜索框内容过滤歌曲列表
    private void filterAvailableSongs(String query) {

        // Running any filter sends later edits back to the queue file. Matching is a
        // case-insensitive substring test, so "ABC" matches "xabcx". An empty query, or one that
        // matches nothing, shows every available song instead of an empty list.
        songDoc = "songDoc0";
        filteredAvailableSongs.clear();

        if (query.isEmpty()) {
            Log.e("filterAvailableSongs: ", query );
            filteredAvailableSongs.addAll(playlistManager.getAvailableSongs());
        } else {
            for (String song : playlistManager.getAvailableSongs()) {
                if (song.toLowerCase().contains(query.toLowerCase())) {
                    filteredAvailableSongs.add(song);
                }
            }
            if (filteredAvailableSongs.size() == 0) {
                filteredAvailableSongs.addAll(playlistManager.getAvailableSongs());
            }
        }
        availableSongsAdapter.updateSongList(filteredAvailableSongs);
    }

    private void setCantonese() {
        // The language buttons reuse the text filter, keeping songs whose names contain that word.
        filterAvailableSongs("粤语");
    }

    private void setChinese() {
        filterAvailableSongs("国语");
    }

    private void setEnglish() {
        filterAvailableSongs("英语");
    }


    private void dismissSheet() {
        // Uses the state-loss variant, so closing works even after the host has saved its state.
        dismissAllowingStateLoss();  // 关闭对话框
    }

    private void scrollToAvailableTop(RecyclerView availableAllSongs) {
        // The arrow toggles. "▲" jumps to the first row and flips to "▼"; any other text jumps to
        // the last row and flips back to "▲".
        if (btnAvailableTop.getText().equals("▲")) {
            btnAvailableTop.setText("▼");
            availableAllSongs.scrollToPosition(0);  // 滚动到列表顶部
        } else {
            btnAvailableTop.setText("▲");
            availableAllSongs.scrollToPosition(availableAllSongs.getAdapter().getItemCount() - 1);  // 滚动到列表底部
        }
    }

    private void scrollToSelectTop(RecyclerView selectedSongs) {
        // Same toggle as for the available list, applied to the queued list.
        if (btnSelectedTop.getText().equals("▲")) {
            btnSelectedTop.setText("▼");

            selectedSongs.scrollToPosition(0);  // 滚动到列表顶部
        } else {
            btnSelectedTop.setText("▲");
            selectedSongs.scrollToPosition(selectedSongs.getAdapter().getItemCount() - 1);  // 滚动到列表底部
        }
    }


    // 点击可用歌曲列表中的歌曲
    private void onAvailableSongClicked(String path) {
        Log.e("onAvailableSongClicked: ", songDoc);
        if (selectedSongsAdapter != null) {
            // The manager ignores a song that is already queued.
            playlistManager.addSongToSelected(path, songDoc);  // 1. 将歌曲添加到已选歌曲列表
            selectedSongsAdapter.notifyDataSetChanged();  // 2. 通知已选歌曲适配器更新列表

            availableSongsAdapter.setSongSelected(path, true);  // 3. 标记已选歌曲
        }
        // Saved even when the song was already queued and nothing changed. "songDoc2" gets the
        // favourites, never the queue.
        playlistManager.saveSelectedSongs(songDoc, playlistManager.songsIn(songDoc));
        // Forcing "▼" before the click sends scrollToSelectTop into its else branch. It scrolls to
        // the last row, where the new song was appended, and leaves the button showing "▲".
        btnSelectedTop.setText("▼");
        btnSelectedTop.callOnClick();
    }

    // 处理已选歌曲列表中的操作（置顶、删除）
    private void onSelectedSongAction(String path, int action) {
        // Any action other than these two only refreshes the list.
        if (action == SelectedSongsAdapter.MOVE_TO_TOP) {  // 置顶
            // Reorders only the queue, then saves the list that songDoc names.
            playlistManager.moveSongToTop(path, songDoc);
        } else if (action == SelectedSongsAdapter.REMOVE) {  // 删除

            // Drops the song from the queue and from the songDoc list and saves it; the available
            // row is then unmarked.
            playlistManager.removeSongFromSelected(path, songDoc);

            // 处理可用歌曲列表中的移除
            availableSongsAdapter.setSongSelected(path, false);  // 标记为未选
        }
        selectedSongsAdapter.notifyDataSetChanged();
    }
}
