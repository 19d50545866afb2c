/*
 * Backs a RecyclerView list of song names. Each row shows its name, turns grey when the song
 * counts as selected, and is disabled when its name is in disabledSongs. Selection is read from
 * PlaylistManager when one was given, and otherwise from the adapter's own selectedSongsSet.
 * setSongSelected, setSongEnabled and updateSongList change state and then redraw every row. A tap
 * on a row passes its name to OnSongClickListener.
 */
package com.ralvinix.qekoktv;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AvailableSongsAdapter extends RecyclerView.Adapter<AvailableSongsAdapter.ViewHolder> {
    private List<String> availableSongs;
    private OnSongClickListener onSongClickListener;
    /**
     * Starts empty, so every row is enabled until setSongEnabled(name, false) adds its name;
     * adding a name twice has no extra effect.
     */
    private Set<String> disabledSongs = new HashSet<>();

    private PlaylistManager playlistManager; // 引入PlaylistManager
    // 使用Set来记录被选中的歌曲
    private Set<String> selectedSongsSet;

    /**
     * selectedSongsSet stays null with this constructor until setSongSelected(…, true) creates it,
     * because binding asks playlistManager instead.
     */
    public AvailableSongsAdapter(List<String> availableSongs, OnSongClickListener onSongClickListener, PlaylistManager playlistManager) {
        this.availableSongs = availableSongs;
        this.onSongClickListener = onSongClickListener;
        this.playlistManager = playlistManager;
    }

    // 另一个构造函数，如果你需要在不传递PlaylistManager的情况下创建AvailableSongsAdapter的实例
    public AvailableSongsAdapter(List<String> availableSongs, OnSongClickListener onSongClickListener) {
        // playlistManager stays null here, so onBindViewHolder judges selection by this set alone.
        this.availableSongs = availableSongs;
        this.onSongClickListener = onSongClickListener;
        selectedSongsSet = new HashSet<>();
    }

    // 选中歌曲时调用此方法
    public void setSongSelected(String songName, boolean selected) {
        if (selected) {
            if (selectedSongsSet == null) {
                selectedSongsSet = new HashSet<>();
            }
            selectedSongsSet.add(songName);
            // The set must hold exactly one name after the add. Selecting A and then B forwards
            // only A. Selecting A again while it is the only entry leaves the size at 1, so A is
            // forwarded again.
            if (selectedSongsSet.size() == 1 && playlistManager != null) {
                // 第一首被选中的歌曲写入songDoc0
                playlistManager.addSongToSelected(songName, "songDoc0");
            }
        } else {
            if (selectedSongsSet != null) {
                selectedSongsSet.remove(songName);
            }
        }
        // Every row is rebound, not just the one for songName.
        notifyDataSetChanged(); // 通知数据变化，以刷新UI
    }

    // 启用或禁用歌曲
    public void setSongEnabled(String songName, boolean enabled) {
        if (enabled) {
            disabledSongs.remove(songName);
        } else {
            disabledSongs.add(songName);
        }
        // 通知数据变化，以刷新UI
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new ViewHolder(view);
    }
    /**
     * Keeps the given list itself rather than a copy, so later edits to that list appear on the
     * next bind.
     */
    public void updateSongList(List<String> newSongList) {
        availableSongs = newSongList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 根据歌曲是否被选中来设置背景颜色（没有PlaylistManager时看selectedSongsSet）
        String song = availableSongs.get(position);
        // With a PlaylistManager, selection made through setSongSelected changes the colour only
        // as far as PlaylistManager reports it.
        if (playlistManager != null ? playlistManager.isSongSelected(song) : selectedSongsSet.contains(song)) {
            holder.itemView.setBackgroundColor(Color.GRAY); // 已选中的歌曲背景色为灰色
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT); // 默认背景色为透明
        }

        holder.songTitle.setText(song);
        // A disabled row keeps its click listener, but as a disabled view it does not respond to
        // taps.
        holder.itemView.setEnabled(!disabledSongs.contains(song));
        // The lambda captures this row's name at bind time, and rebinding a recycled holder
        // replaces it.
        holder.itemView.setOnClickListener(v -> onSongClickListener.onSongClicked(song));
    }

    @Override
    public int getItemCount() {
        return availableSongs.size();
    }

    public interface OnSongClickListener {
        void onSongClicked(String songName);
    }

    /**
     * Looks up songTitle once for each inflated row, so rebinding reuses it without another
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView songTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            songTitle = itemView.findViewById(R.id.song_title);
        }
    }

}
