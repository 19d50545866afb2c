/*
 * Lists the chosen song names in a RecyclerView, one item_song row each. A second tap on a row
 * within 300 ms reports MOVE_TO_TOP to the listener, and the listener handles the reordering. The
 * adapter only appends to its list.
 */
package com.ralvinix.qekoktv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SelectedSongsAdapter extends RecyclerView.Adapter<SelectedSongsAdapter.ViewHolder> {

    public interface OnSongActionListener {
        void onSongAction(String songName, int action);
    }

    /**
     * Action codes passed to OnSongActionListener.
     */
    public static final int MOVE_TO_TOP = 1;
    public static final int REMOVE = 2;

    /**
     * The caller's list is kept by reference, so changes made through either side are shared.
     */
    private List<String> selectedSongs;
    private OnSongActionListener onSongActionListener;

    // Constructor
    public SelectedSongsAdapter(List<String> selectedSongs, OnSongActionListener listener) {
        this.selectedSongs = selectedSongs;
        this.onSongActionListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_song, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Appends instead of replacing, so names already in the list stay and duplicates are kept.
     */
    public void updateSongList(List<String> newSelectedSongs) {
        selectedSongs.addAll(newSelectedSongs); // 添加新的歌曲到现有的列表
        notifyDataSetChanged(); // 通知数据更新
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String songName = selectedSongs.get(position);
        holder.songTitle.setText(songName);

        // 双击将歌曲置顶
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // Each bind creates a new listener, so rebinding a row resets this timer.
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                // Clicks at 1000 and 1250 ms differ by 250 and fire MOVE_TO_TOP; a third click at
                // 1400 fires again.
                if (clickTime - lastClickTime < 300) { // 双击判断
                    // 处理双击事件
                    onSongActionListener.onSongAction(songName, MOVE_TO_TOP);
                }
                lastClickTime = clickTime;
            }
        });
    }

    @Override
    public int getItemCount() {
        return selectedSongs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView songTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            songTitle = itemView.findViewById(R.id.song_title);
        }


    }
}
