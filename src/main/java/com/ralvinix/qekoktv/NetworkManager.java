/*
 * Each sendSongSelection call starts a new AsyncTask with the Song, and execute queues it on
 * AsyncTask's shared serial background executor.
 */
package com.ralvinix.qekoktv;

import android.os.AsyncTask;

public class NetworkManager {
    // 发送歌曲选择信息（目前为空实现）
    public void sendSongSelection(Song song) {
        new SendSongTask().execute(song);
    }

    // 后台任务，目前不执行任何操作
    private static class SendSongTask extends AsyncTask<Song, Void, Void> {
        @Override
        protected Void doInBackground(Song... songs) {
            return null;
        }
    }
}
