/*
 * Keeps the song lists behind the player and the playlist sheet: available songs, the play queue,
 * favourites and sung songs, plus a map from display name to file name. Each list is saved to a
 * SharedPreferences file named by a songDoc string, always under the key "selectedSongs" as a
 * string set, so order and duplicates are lost on save. songsIn picks the favourites for
 * "songDoc2" and the queue otherwise, so queue edits also reach that file's list. getNextSong pops
 * the queue or picks a random available song. getHttpPlaylist refills the available list from a
 * network text file in the background.
 */
package com.ralvinix.qekoktv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PlaylistManager {
    private static PlaylistManager instance;
    public List<String> availableSongs = new ArrayList<>();
    public List<String> selectedSongs = new ArrayList<>();

    public List<String> favriteSongs = new ArrayList<>();
    public List<String> singedSongs = new ArrayList<>();
    /**
     * Filled only by getAllSongsFromStorage; getNextSong uses it to turn a queued name into a file
     * name.
     */
    public HashMap<String,String> songsMap = new HashMap<>();// 歌曲显示名 -> 文件名
    private String[] paths;
    /**
     * Holds the last song handed out by getNextSong; appendSelectedSongs rewrites it to its short
     * name.
     */
    public String currentSong = "";

    /**
     * Used by saveSelectedSongs and appendSelectedSongs; the fragment refreshes it through
     * setContext.
     */
    private Context context;

    public PlaylistManager(String[] songPaths, Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // 获取存储中所有歌曲
    public List<String> getAllSongsFromStorage(String path) {
        // Scans the top level of path/Download and then path/Music and returns display names. The
        // result is not stored in availableSongs.
        Log.e("TAG001", "getAllSongsFromStorage: " + path );
        List<String> songs = new ArrayList<>();
        // 扫描Download文件夹
        File downloadFolder = new File(path+"/Download");
        if (downloadFolder.exists() && downloadFolder.isDirectory()) {
            File[] files = downloadFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    // 判断文件是否为媒体文件
                    if (file.isFile() && isMediaFile(file)) {
                        String name = file.getName();

                        Log.e("TAG002", "getAllSongsFromStorageTAG2: " + name);
                        // The display name joins the first two underscore parts, so
                        // "Artist_Title_1.mp4" gives "Artist-Title". A name with no underscore is
                        // used whole, extension included.
                        String[] split = name.split("_");
                        String songName = "";
                        if(split.length>1){
                            songName = split[0]+"-"+split[1];
                        }else {
                            songName = split[0];
                        }

                        Log.e("TAG3", "getAllSongsFromStorageTAG3: " + split[0]);

                        songs.add(songName);

                        // Two files with the same display name both appear in the list, but the
                        // map keeps only the later file.
                        songsMap.put(songName, file.getName());
                    }
                }
            }
        }

        // 扫描Music文件夹
        File musicFolder = new File(path+"/Music");
        // Applies the same naming rules as the Download scan.
        if (musicFolder.exists() && musicFolder.isDirectory()) {
            File[] files = musicFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    // 判断文件是否为媒体文件
                    if (file.isFile() && isMediaFile(file)) {
                        String name = file.getName();
                        Log.e("TAG2", "getAllSongsFromStorageTAG2: " + name);
                        String[] split = name.split("_");
                        String songName = "";
                        if(split.length>1){
                            songName = split[0]+"-"+split[1];
                        }else {
                            songName = split[0];
                        }

                        Log.e("TAG3", "getAllSongsFromStorageTAG3: " + split[0]);

                        songs.add(songName);

                        songsMap.put(songName, file.getName());
                    }
                }
            }
        }

        return songs;
    }

    /**
     * Always builds a new list, so a missing file yields an empty list, and callers holding the
     * old list do not see the new one.
     */
    public List<String> loadSingedSongs(Context context, String songDoc) {

        SharedPreferences prefs = context.getSharedPreferences(songDoc, Context.MODE_PRIVATE);
        Set<String> savedSongs = prefs.getStringSet("selectedSongs", null);
        Log.e("TAG3", "singedSongs "  + savedSongs );
        singedSongs = new ArrayList<>();
        if (savedSongs != null) {
            singedSongs.addAll(savedSongs);
        }

        return singedSongs;
    }


    public List<String> loadFavriteSongs(Context context, String songDoc) {

        SharedPreferences prefs = context.getSharedPreferences(songDoc, Context.MODE_PRIVATE);
        Set<String> savedSongs = prefs.getStringSet("selectedSongs", null);
        Log.e("TAG3", "favriteSongs "  + savedSongs );
        // Unlike loadSingedSongs, a missing file leaves the current favourites as they are. The
        // field itself is returned, so callers share that list.
        if(savedSongs != null) {
            favriteSongs = new ArrayList<>();
            favriteSongs.addAll(savedSongs);
        }
        return favriteSongs;
    }

    // 判断文件是否为媒体文件（音频/视频）
    private boolean isMediaFile(File file) {
        String[] mediaExtensions = {".mp3", ".wav", ".flac",".mp4",".mkv"}; // 这里可以扩展更多的媒体格式
        for (String extension : mediaExtensions) {
            // Compares lower-cased names, so "SONG.MP4" counts as media.
            if (file.getName().toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    // 获取所有可用歌曲
    public List<String> getAvailableSongs() {
        return availableSongs;
    }
    public List<String> getFavriteSongs() {
        Log.e("getFavriteSongs: ",  favriteSongs.toString()  );
        return favriteSongs;
    }
    public List<String> getSingedSongs() {
        Log.e("getSingedSongs: ",  singedSongs.toString()  );
        return singedSongs;
    }

    // 获取已选歌曲列表
    public List<String> getSelectedSongs() {
        return selectedSongs;
    }

    // 将歌曲添加到已选歌曲列表
    public void addSongToSelected(String song, String songDoc) {
        // An already queued song is ignored, and nothing is saved for it.
        if (!selectedSongs.contains(song)) {
            selectedSongs.add(song);
            // Under "songDoc2" the song also joins the favourites, and they are what is saved.
            if (!songsIn(songDoc).contains(song)) songsIn(songDoc).add(song);
            saveSelectedSongs( songDoc, songsIn(songDoc));
        }

    }

    // 从已选歌曲列表中删除歌曲
    public void removeSongFromSelected(String song, String songDoc) {
        // Only when the song was actually queued does the removal reach the songDoc list and its
        // file.
        if (selectedSongs.remove(song)) {
            Log.d("TAG2", songDoc);
            songsIn(songDoc).remove(song);
            saveSelectedSongs( songDoc, songsIn(songDoc));

        }

    }

    // 从收藏歌曲列表中删除歌曲
    public void removeSongFromAVailable(String song, String songDoc) {
        Log.e("TAG", "removeSongFromAVailable  " + songDoc);
        // Acts only on the favourites file; any other songDoc does nothing.
        if (songDoc.equals("songDoc2")) {
            if (favriteSongs.remove(song)) {

                saveSelectedSongs(songDoc, favriteSongs);
            }
        }
    }

    // 将歌曲移到已选歌曲列表的顶部
    public void moveSongToTop(String song,String songDoc) {
        // Moves the song to the front only if it is queued. Under "songDoc2" the favourites are
        // saved with unchanged contents, since only the queue is reordered.
        if (selectedSongs.remove(song)) {
            selectedSongs.add(0, song); // 将歌曲移到列表顶部
            saveSelectedSongs(songDoc, songsIn(songDoc));
        }
    }

    // 获取下一首歌曲的路径（如果已选歌曲列表为空，返回随机歌曲）
    public String getNextSong() {
        // Queued songs come first: the head is removed and the rest is saved to "songDoc0". An
        // entry starting with "http" is returned as it is; otherwise its mapped file name is
        // returned, which is null for a name not in songsMap.
        if (!selectedSongs.isEmpty()) {
            // 如果已选歌曲列表不为空，取列表第一首歌
            currentSong = selectedSongs.remove(0);
            Log.e("TAG","getNextSong.currentSong ()  " +currentSong);
            String name = songsMap.get(currentSong);

            saveSelectedSongs("songDoc0",selectedSongs);
            return currentSong.startsWith("http") ? currentSong : name;
        } else {
            Log.e( "getNextSong while1","availableSongs.isEmpty()  "+availableSongs.isEmpty() );
            // With both lists empty, currentSong keeps its last value, so the previous song is
            // returned again.
            if (!availableSongs.isEmpty()) {
                // 如果已选歌曲为空，随机播放一首
                Random random = new Random();
                int randomIndex = random.nextInt(availableSongs.size());
                currentSong = availableSongs.get(randomIndex);
            }
            Log.e( "getNextSong ","currentSong  "+currentSong);
            if (currentSong.startsWith("http")){
                return currentSong;
            }
            return songsMap.get(currentSong);
        }
    }


    public void loadSelectedSongs(Context context,String songDoc) {

        SharedPreferences prefs = context.getSharedPreferences(songDoc, Context.MODE_PRIVATE);
        Set<String> savedSongs = prefs.getStringSet("selectedSongs", null);

        // The queue is cleared on every path; only a non-empty saved set refills it, in the set's
        // own iteration order.
        if (savedSongs != null) {
            if (!savedSongs.isEmpty()) {
                selectedSongs.clear();
                selectedSongs.addAll(savedSongs);
            } else {
                selectedSongs.clear();
            }
        } else {
            selectedSongs.clear();
        }

    }

    // 保存已选歌曲列表到 SharedPreferences
    public void saveSelectedSongs(String songDoc, List<String> songs) {

        // Stores a HashSet copy of the list, and apply writes it to disk in the background.
        SharedPreferences prefs = context.getSharedPreferences(songDoc, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("selectedSongs", new HashSet<>(songs));
        editor.apply();
    }

    public void appendSelectedSongs(String songDoc) {

        SharedPreferences prefs = context.getSharedPreferences(songDoc, Context.MODE_PRIVATE);
        Set<String> savedSongs = prefs.getStringSet("selectedSongs", new HashSet<>()); // 默认值为一个空的 HashSet

        if (savedSongs == null) {
            savedSongs = new HashSet<>();
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Shortens currentSong in place: "dir/Artist_Title_1.mp4" becomes "dir/Artist-Title", and
        // cutting after the last "/" leaves "Artist-Title".
        if (!currentSong.isEmpty() && currentSong.contains("_")){
            String[] split = currentSong.split("_");
            if(split.length>1){
                currentSong = split[0]+"-"+split[1];
            }else {
                currentSong = split[0];
            }
        }

        currentSong = currentSong.substring(currentSong.lastIndexOf("/") + 1);

        // A new set is written instead of the one getStringSet returned, which must not be
        // modified.
        Set<String> updatedSongs = new HashSet<>(savedSongs); // 将 savedSongs 数据复制到新的 HashSet 中
        if (!savedSongs.contains(currentSong)) {

            updatedSongs.add(currentSong); // 将 currentSong 添加到 savedSongs 的副本中
        }


        editor.putStringSet("selectedSongs", updatedSongs); // 使用更新后的 HashSet
        editor.apply();
    }




    // The list that a preference file holds: "songDoc2" the favourites, any other the queue.
    List<String> songsIn(String songDoc) {
        return songDoc.equals("songDoc2") ? favriteSongs : selectedSongs;
    }

    // 检查某首歌是否已被选中
    public boolean isSongSelected(String song) {
        return selectedSongs.contains(song);
    }



    /**
     * Returns at once; the callback runs later on the main thread.
     */
    public void getHttpPlaylist(PlaylistCallback callback) {
        new FetchPlaylistTask(callback).execute();
    }

    // 定义回调接口
    public interface PlaylistCallback {
        void onResult(List<String> songs);
        void onError(String errorMessage);
    }


    // 异步任务：网络请求获取歌单
    private class FetchPlaylistTask extends AsyncTask<Void, Void, List<String>> {
        private PlaylistCallback callback;
        private String error = null;

        public FetchPlaylistTask(PlaylistCallback callback) {
            this.callback = callback;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url("https://www.songlist.example/playlist").build();

            // Reads the body as one entry per line, trims each line and drops blank ones.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    String content = response.body().string();
                    String[] paths = content.split("\n");
                    List<String> songs = new ArrayList<>();
                    for (String path : paths) {
                        String trimmed = path.trim();
                        if (!trimmed.isEmpty()) {
                            songs.add(trimmed);
                        }
                    }
                    return songs;
                } else {
                    // A non-success status and a network failure each set their own message and
                    // fall through to return null.
                    error = "服务器响应失败";
                }
            } catch (IOException e) {
                Log.e("PlaylistManager", "网络请求失败", e);
                error = "没有可播放的歌曲";
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Only a non-empty result replaces availableSongs. An empty but successful response
            // reaches onError with the fallback message, because error is still null.
            if (result != null && !result.isEmpty()) {
                availableSongs = result; // 网络成功，覆盖
                callback.onResult(result);
            } else {
                callback.onError(error != null ? error : "本地没有可播放的歌曲，且网络不能访问");
            }
            Log.e( "PlaylistManager11111","availableSongs.isEmpty()  "+availableSongs.isEmpty() );
        }
    }
}
