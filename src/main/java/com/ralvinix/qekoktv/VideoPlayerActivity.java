/*
 * Plays a playlist of videos full screen with libVLC and keeps the user's favourites in the
 * "songDoc2" preferences under the key "selectedSongs". Songs come from the Music and Download
 * folders of every storage volume. When none are found there, a list is fetched over HTTP.
 * onCreate builds the playlist manager, the player and the handler, then prePlayVideo polls once a
 * second and starts the first song. playVideo turns the next name into a URI, starts it and, after
 * a delay, picks the audio track that matches the "原唱"/"伴唱" button; each end-of-media event starts
 * the next song. Taps pause, horizontal flings seek, upward flings skip, and a handler loop
 * refreshes the scrolling info line every 10 seconds.
 */
package com.ralvinix.qekoktv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.color.MaterialColors;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VideoPlayerActivity extends AppCompatActivity {
    private SurfaceView videoSurface;
    private Button  btnFavrite,btnSwitchAudioTrack,btnShowList,btnRepeat;
    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;
    private GestureDetector gestureDetector;
    private PlaylistFragment playlistFragment;
    private String[] paths;
    private TextView tvSongInfo;
    private Handler handler;
    /**
     * Holds the resolved URI only briefly: playVideo sets it, then updateFavoriteButton rewrites
     * it into the favourite key. Code that runs later sees the key, not a playable path. It stays
     * null until the first playVideo, which prePlayVideo relies on.
     */
    private String currentSong;
    private SeekBar seekBar;
    private PlaylistManager playlistManager;
    private ScheduledExecutorService scheduler;
    public String ad="9.9元代装卡拉OK";
/**
 * Read only by updateSongInfo, and flipped only by the down-fling counter in GestureListener.
 */
private boolean  isAd=false;
private Runnable showSongInfoRunnable;

    /**
     * Index into the eight-entry hint list built in updateSongInfo. It counts 0 to 7 and then
     * wraps to 0.
     */
    private int iMsg=0;
    private boolean showSeekToast=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // Volume paths are read first because PlaylistManager is built from them. A reflection
        // failure in getMusicPath is rethrown unchecked and ends onCreate here.
        this.paths=getMusicPath();
        
        playlistFragment = new PlaylistFragment ();
        playlistManager = new PlaylistManager (paths,this);
        if (paths==null||paths.length==0){
        throw  new IllegalArgumentException ("Paths cannot be null or empty");
        }
    
        // The first volume's list becomes availableSongs, and the lists of later volumes are
        // appended to it.
        for (String path:paths ) {
            if (playlistManager.availableSongs==null){
                playlistManager.availableSongs=playlistManager.getAllSongsFromStorage (path);
            }
            else playlistManager.availableSongs.addAll (playlistManager.getAllSongsFromStorage (path));
        }
        Log.d ("VideoPlayerActivity","playlistManager.availableSongs: "+playlistManager.availableSongs.isEmpty ());

        // With no local songs the HTTP list is fetched and its callback starts playback.
        // prePlayVideo keeps polling as well, and stops without playing once a song has started.
        if (playlistManager.availableSongs.isEmpty ()){
            playlistManager.getHttpPlaylist(new PlaylistManager.PlaylistCallback () {
                @Override
                public void onResult(List<String> songs) {
                    playVideo ();
                    Log.d ("VideoPlayerActivity","获取歌曲成功，共有: "+songs.size ());
                }
    
                @Override
                public void onError(String message) {
                    Toast.makeText (VideoPlayerActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        playlistFragment.setPlaylistManager(playlistManager);
    
    
        // Window flags are set before setContentView so the screen stays on and the status bar is
        // hidden for the whole playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        tvSongInfo = findViewById(R.id.tv_current_song);
        // An empty option list leaves libVLC on its default settings.
        ArrayList <String> options = new ArrayList<>();
    
        libVLC = new LibVLC(this, options);// Create a new LibVLC instance with the specified options
        mediaPlayer = new MediaPlayer(libVLC);
        gestureDetector = new GestureDetector(this, new GestureListener());

        videoSurface = findViewById(R.id.video_surface);
        btnFavrite = findViewById(R.id.btn_favority);
        btnSwitchAudioTrack = findViewById(R.id.btn_switch_audio_track);
        btnShowList = findViewById(R.id.btn_show_list); // Initialize the button
       btnRepeat = findViewById(R.id.btn_repeat); // Initialize the button


        
        videoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The VLC video output is bound to the surface only once the surface exists, sized
                // to the surface's current width and height with a fixed 16:9 aspect ratio.
                IVLCVout ivlcVout = mediaPlayer.getVLCVout();
                ivlcVout.setVideoView(videoSurface);
                ivlcVout.setWindowSize(videoSurface.getWidth(), videoSurface.getHeight());
                mediaPlayer.setAspectRatio("16:9");
                ivlcVout.attachViews();
            }
            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaching here keeps libVLC from drawing into a surface that is being torn down.
                mediaPlayer.getVLCVout().detachViews();
            }
        });
   
        showPlaylist ();
        prePlayVideo ();
        btnSwitchAudioTrack.setOnClickListener(view -> switchName());
        btnShowList.setOnClickListener(view -> showSongList());
  
        btnRepeat.setOnClickListener(view -> setRepeat ());
        btnFavrite.setOnClickListener(v -> toggleFavorite ());
    
        // Only EndReached is handled; every other player event is ignored.
        mediaPlayer.setEventListener(event -> {

            
            switch (event.type) {
                // On end of media the finished song is kept as a favourite, then the next song
                // starts and the info line is refreshed.
                case MediaPlayer.Event.EndReached:
                    playlistManager.appendSelectedSongs("songDoc2");
                    playVideo ();
                    updateSongInfo ();
                    break;
             
            
            }
        });
        handler = new Handler();
        startSongInfoScheduler();
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Treats progress as a percentage of the media length, e.g. progress 25 on a
                    // 200000 ms video gives 25 * 200000 / 100 = 50000 ms. Only user drags seek, so
                    // setProgress calls made from code don't move playback.
                    long newTime = progress * mediaPlayer.getLength() / 100;
                    mediaPlayer.setTime(newTime);
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            
            }
        });
    }

    /**
     * Starts playback once a song list exists, whether it came from local storage or from the HTTP
     * fetch. The check runs on the next loop pass and every second after that until availableSongs
     * is no longer empty.
     */
    private void prePlayVideo() {
        handler = new Handler();
        Runnable checkSongs = new Runnable() {
            @Override
            public void run() {
                // 在这里检查 availableSongs 是否不为空
                if (!playlistFragment.playlistManager.availableSongs.isEmpty()) {
                    if (currentSong == null) playVideo();
                } else {
                    // 如果 availableSongs 仍然为空，继续检查
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.post(checkSongs);
    }

    /**
     * Moves playback by distance/10 seconds, e.g. a distance of 50 gives 50 / 10 * 1000 = 5000 ms
     * forward. The new time is clamped to the range 0 to length, and the seek bar is set to the
     * matching percentage.
     */
    private void adjustProgress(float distance) {
        long currentTime = mediaPlayer.getTime();
        long totalTime = mediaPlayer.getLength();

        // 根据滑动距离调整播放进度
        long newTime = currentTime + (long) (distance / 10 * 1000);

        // 确保新的时间在视频时长的范围内
        if (newTime < 0) {
            newTime = 0;
        } else if (newTime > totalTime) {
            newTime = totalTime;
        }

        mediaPlayer.setTime(newTime);
        seekBar.setProgress((int) (newTime * 100 / totalTime));
    }
    /**
     * Gets the mount paths of all storage volumes by calling StorageManager's getVolumePaths
     * through reflection. Each reflection failure is wrapped in a RuntimeException.
     */
    public String[] getMusicPath() {
        StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        Method getVolumePaths = null;
        try {
            getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        String[] paths;
        try {
            paths = (String[]) getVolumePaths.invoke(storageManager);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    
        Log.d ("getMusicPath: ",paths.toString());
    
        return paths;
    }
    
    
    /**
     * Builds the info line from the manager's current song, a next-song hint and one rotating
     * hint. Each call also re-arms the seek toast. It is called by the 10 second scheduler, by
     * playVideo and at end of media.
     */
    private void updateSongInfo() {
        showSeekToast=true;
        // The next-song hint reads index 0 (the playing song has already left the queue) and is
        // shown whenever a song is queued.
        String nextSong = playlistFragment.playlistManager.selectedSongs.size() > 0
                ? "    下一首：" + playlistFragment.playlistManager.selectedSongs.get(0)
                : "";
        // Uses the manager's currentSong, not this activity's field, so the normalised favourite
        // key never appears here.
        String finalSongInfo = playlistFragment.playlistManager.currentSong + nextSong;
    
        List<String>msgList=new ArrayList<> ();
        msgList.add ("");
        msgList.add ("（上滑切歌）");
        msgList.add ("");
        msgList.add ("（触屏:暂停/播放）");
    msgList.add ("");
    msgList.add ("（右滑前进5秒,左滑退5秒）");
    msgList.add ("");
    msgList.add ("（没被滑走将自动收藏）");
        // Takes one hint per call and advances the index. Empty entries alternate with real hints,
        // so a hint appears on every second refresh.
        String message = msgList.get (iMsg++);
        tvSongInfo.setText(finalSongInfo+message);
        
        // With isAd set, the ad replaces the whole line at 72 sp in red; otherwise the line is
        // shown at the layout's 24 sp in white.
        if (isAd) {
            tvSongInfo.setTextSize(72); // 设置文字大小为72
            tvSongInfo.setTextColor(Color.RED); // 设置文字颜色为红色
            tvSongInfo.setText(ad); // 设置文字内容为广告
        } else {
            tvSongInfo.setTextSize(24);
            tvSongInfo.setTextColor(Color.WHITE);
        }
        // After index 7 is read, iMsg is 8, which equals the list size, so it goes back to 0.
        if (iMsg==msgList.size ())iMsg=0;
        tvSongInfo.setSelected(true);// 开始滚动文本
    }
    
    /**
     * Removes the current song's favourite key, if present, from the stored favourites set.
     */
    private void removeFavorite() {//取消收藏或删除
        SharedPreferences sharedPreferences = getSharedPreferences("songDoc2", MODE_PRIVATE);
        Set<String> favoriteSongs = sharedPreferences.getStringSet("selectedSongs", new HashSet<>());
    
        // 确保 favoriteSongs 不为 null
        if (favoriteSongs == null) {
            favoriteSongs = new HashSet<>();
        }
    
        SharedPreferences.Editor editor = sharedPreferences.edit();
    
         // This is the same key normalisation that updateFavoriteButton does. Running it again on
         // a key already made leaves the key as it is, because the key holds no "_" and no "/".
         String[] split = currentSong.split("_");
         currentSong = split.length > 1 ? split[0] + "-" + split[1] : split[0];
         currentSong = currentSong.substring(currentSong.lastIndexOf("/") + 1);
    
        // A copy is edited because the set returned by getStringSet must not be changed in place.
        Set<String> newSet = new HashSet<>(favoriteSongs);
        if (newSet.contains(currentSong)) {
            newSet.remove(currentSong);
        }
    
        editor.putStringSet("selectedSongs", newSet);
        editor.apply();
    }
    
    /**
     * Adds the current song's favourite key to the stored set; a key already there is left alone.
     */
    private void appendFavorite() {
        SharedPreferences sharedPreferences = getSharedPreferences("songDoc2", MODE_PRIVATE);
        Set<String> favoriteSongs = sharedPreferences.getStringSet("selectedSongs", new HashSet<>());
    
        // 确保 favoriteSongs 不为 null
        if (favoriteSongs == null) {
            favoriteSongs = new HashSet<>();
        }
    
        SharedPreferences.Editor editor = sharedPreferences.edit();
    
        //获取文件名
        String[] split = currentSong.split("_");
        currentSong = split.length > 1 ? split[0] + "-" + split[1] : split[0];
    
        currentSong = currentSong.substring(currentSong.lastIndexOf("/") + 1);
    
        Set<String> newSet = new HashSet<>(favoriteSongs);
        if (!newSet.contains (currentSong)) {
            newSet.add(currentSong);
        }
    
        editor.putStringSet("selectedSongs", newSet);
        editor.apply();
    }
    
    
    /**
     * The runnable shows the info line and reposts itself every 10 s. It also schedules a hide 50
     * s later, so a later run makes the view visible again after each hide.
     */
    private void startSongInfoScheduler() {
         showSongInfoRunnable = new Runnable() {
            @Override
            public void run() {
                updateSongInfo();
                tvSongInfo.setVisibility(View.VISIBLE);
                // 50秒后隐藏 TextView
                handler.postDelayed(() -> tvSongInfo.setVisibility(View.GONE), 50000);
                handler.postDelayed(showSongInfoRunnable, 10000);
            }
        };
        handler.post(showSongInfoRunnable);
    }
   
    
 
   /**
    * Takes the next name from the manager, resolves it to a URI, starts it and refreshes the
    * favourite button and info line. It is called by the poller, the HTTP callback, end of media
    * and upward flings.
    */
   public void playVideo() {


     currentSong = playlistFragment.playlistManager.getNextSong();

        try {
            // Resource and web URIs are played as given. For these, an extra track selection runs
            // 20 s later as well as the 1 s one below.
            if (currentSong.startsWith("android.resource:")||currentSong.startsWith("http://")||currentSong.startsWith("https://")) {
                //播放Raw资源
               Log.e("playVideo", "playVideo2: "+currentSong );
                handler.postDelayed(() -> {
                    switchAudioTrack();
                    mediaPlayer.setSpuTrack(-1);
                },20000);

            } else { //播放存储上的视频文件
                // For each volume in order, the code tries <volume>/Music/<name> and then
                // <volume>/Download/<name>, and the first file that exists wins. With the volume
                // "/storage/emulated/0" and the name "a.mp4", it checks
                // /storage/emulated/0/Music/a.mp4 and then /storage/emulated/0/Download/a.mp4.
                for (String path:paths) {
                    String fileName = currentSong;
                    currentSong = path + "/Music/" + currentSong; // Append path to current song
                    Log.e("VLC", "Checking file: " + currentSong);

                    if (new File(currentSong).exists()) {
                        Log.e("VLC", "File found: " + currentSong);
                        break; // Exit loop if file is found
                    } else {

                        currentSong = fileName;
                        currentSong = path + "/Download/" + currentSong;
                        Log.e("VLC", "Checking file: " + currentSong);

                        if (new File(currentSong).exists()) {
                            Log.e("VLC", "File found: " + currentSong);
                            break; // Exit loop if file is found

                        }
                    }
                    // No match on this volume, so the bare name is restored before the next volume
                    // is tried. If no volume matches, the bare name is used.
                    currentSong = fileName;
                }

                currentSong = "file:///" + currentSong;

            }
            
            Media media = new Media(libVLC, Uri.parse(currentSong));
            mediaPlayer.setMedia(media);
            media.release(); // the player holds its own reference
            mediaPlayer.play ();
            // The audio tracks are chosen a second after play starts, and subtitles are turned off
            // with track -1.
            handler.postDelayed(() ->{

                    switchAudioTrack();
                    mediaPlayer.setSpuTrack(-1);
                    },1000);


            // updateFavoriteButton runs before updateSongInfo and rewrites currentSong into the
            // favourite key.
            updateFavoriteButton();
            updateSongInfo();

        } catch (Exception e) {
            Log.e("VLC", "Error playing video: " + e.getMessage());
        }
    }
   
    /**
     * Passes the manager's current song, not the favourite key in currentSong, to
     * addSongToSelected with "songDoc0".
     */
    private void setRepeat(){
        playlistFragment.playlistManager.addSongToSelected (playlistFragment.playlistManager.currentSong,"songDoc0");
    }
    /**
     * Adds the current key to the stored favourites or removes it if already there, then recolours
     * the button.
     */
    private void toggleFavorite() {

        
        SharedPreferences sharedPreferences = getSharedPreferences("songDoc2", MODE_PRIVATE);
        Set<String> favoriteSongs = sharedPreferences.getStringSet("selectedSongs", new HashSet<>());
        
        // 确保 favoriteSongs 不为 null
        if (favoriteSongs == null) {
            favoriteSongs = new HashSet<>();
        }
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        //获取文件名
        String[] split = currentSong.split("_");
        currentSong = split.length > 1 ? split[0] + "-" + split[1] : split[0];
        
        currentSong = currentSong.substring(currentSong.lastIndexOf("/") + 1);
        
        Set<String> newSet = new HashSet<>(favoriteSongs);
        if (newSet.contains (currentSong)) {
            newSet.remove(currentSong);
        } else {
            newSet.add(currentSong);
        }
        
        editor.putStringSet("selectedSongs", newSet);
        editor.apply();
        
        // 确保更新按钮颜色
        updateFavoriteButton();
    }
   
    /**
     * Turns currentSong into the favourite key and colours the button from the stored set. For
     * "/storage/emulated/0/Music/Artist_Title_x.mp4" the split on "_" keeps "…/Artist" and
     * "Title", joins them with "-" and then cuts after the last "/", giving "Artist-Title". A name
     * with no "_", such as "…/song.mp4", becomes "song.mp4".
     */
    private void updateFavoriteButton() {
        SharedPreferences sharedPreferences = getSharedPreferences("songDoc2", Context.MODE_PRIVATE);
        Set<String> favoriteSongs = sharedPreferences.getStringSet("selectedSongs", new HashSet<>());
    
        String[] split = currentSong.split("_");
         currentSong = split.length > 1 ? split[0] + "-" + split[1] : split[0];
       currentSong = currentSong.substring(currentSong.lastIndexOf ("/")+ 1);
        
        if (favoriteSongs != null && favoriteSongs.contains(currentSong)) {
            // Grey means the song is already a favourite, and orange means it is not.
            btnFavrite.setTextColor(getColorStateList(android.R.color.darker_gray));
        } else {
            btnFavrite.setTextColor(getColorStateList(android.R.color.holo_orange_light));
        }
    }
    
    private void showSongList() {
        showPlaylist();
    }
    
    /**
     * Flips the label and colour first, because switchAudioTrack reads the label. For example,
     * "原唱" becomes "伴唱", which then selects track 2.
     */
    private void switchName() {
        if (btnSwitchAudioTrack.getText().equals("原唱")) {
            btnSwitchAudioTrack.setBackgroundColor(getColor(android.R.color.holo_blue_dark));
            btnSwitchAudioTrack.setText("伴唱");
        } else {
            btnSwitchAudioTrack.setBackgroundColor(MaterialColors.getColor(btnSwitchAudioTrack, com.google.android.material.R.attr.colorPrimary));
            btnSwitchAudioTrack.setText("原唱");
        }
        
       switchAudioTrack();
    }
    
    /**
     * Maps the button label to a fixed track id: "原唱" selects id 1 and any other label selects id
     * 2. Nothing changes unless the player lists more than two audio track entries, or when the
     * wanted id is already active.
     */
    private void switchAudioTrack() {
        MediaPlayer.TrackDescription[] audioTracks = mediaPlayer.getAudioTracks();
        int currentAudioTrack = mediaPlayer.getAudioTrack();
        if (audioTracks != null && audioTracks.length > 2) {
            if (btnSwitchAudioTrack.getText().equals("原唱")) {
                if (currentAudioTrack != 1) {
                    mediaPlayer.setAudioTrack(1);
                }
            } else {
                if (currentAudioTrack != 2) {
                    mediaPlayer.setAudioTrack(2);
                }
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            mediaPlayer.play();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poller, the info scheduler and the delayed track switches stop with the activity.
        handler.removeCallbacksAndMessages(null);
        // The player is stopped and released before the LibVLC instance it was created from.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (libVLC != null) {
            libVLC.release();
        }

    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
   
  /**
   * Seeks 5000 ms back from the current time.
   */
  private void onSwipeLeft() {
        long position = mediaPlayer.getTime ();
        mediaPlayer.setTime(position-5000);
        // The toast shows only until showSeekToast is cleared. updateSongInfo sets it back to true,
        // so one toast appears per info refresh.
        if (showSeekToast)Toast.makeText(this, "后退5’", Toast.LENGTH_SHORT).show();
        showSeekToast=false;

    
    }
   
    private void    onSwipeRight() {
        long position = mediaPlayer.getTime ();
        mediaPlayer.setTime(position+5000);
        if (showSeekToast)Toast.makeText(this, "前进5‘", Toast.LENGTH_SHORT).show();
        showSeekToast=false;
    
    }
    public void showPlaylist() {
        playlistFragment.show(getSupportFragmentManager(), "playlistFragment");
    }
   private boolean  isPlaying=true;
    /**
     * Shows a toast only when pausing; resuming is silent.
     */
    private  void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPlaying=false;
                Toast.makeText(this, "暂停", Toast.LENGTH_SHORT).show();
            } else {
                mediaPlayer.play();
                isPlaying=true;
            }
        }
    }
 private long  backPressedTime = 0;
    @Override
    public void onBackPressed() {

            // Exits only when the second press comes within 2000 ms of the first. A press at t and
            // another at t+1500 exits, while a second press at t+2500 just shows the toast again.
            // Because backPressedTime starts at 0, the first press always shows the toast.
            if (backPressedTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                backPressedTime = System.currentTimeMillis();
            }

    }
    
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Both limits are raw values, pixels of travel and pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 200;
        private static final int VELOCITY_THRESHOLD = 200;
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
           togglePlayPause();
            return true;
        }
        
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // The larger axis decides the direction. For example, diffX -300, diffY 50 and
            // velocityX -800 pass both limits and count as a left swipe, which seeks 5 s back.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                        Log.e("Gesture", "向右滑动");
                    } else {
                        onSwipeLeft();
                        Log.e("Gesture", "向左滑动");
                    }
                    result = true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    Log.e("Gesture", "向下滑动");
                    downFlings++;
                    // downFlings is never reset. The fifth downward fling turns isAd on, and every
                    // one after that flips it again.
                    if(downFlings > 4) {
                        isAd = !isAd; // Toggle isAd
                    }
                }
                else {
                    // An upward fling skips straight to the next song from the manager.
                    playVideo();
                    Log.e("Gesture", "向上滑动");
                }
                result = true;
            }
            return result;
        }
        int downFlings = 0;
    }
}
