/*
 * Process-wide singleton for game audio: short effects through a SoundPool, a looping background
 * track, and a looping jingle from either a bundled tune or a chosen device track. init must be
 * called with a Context before any effect plays, because it builds the pool and loads the button
 * and beep samples under keys 1 and 2. Pause methods save the playback position and set a flag
 * that the matching play method reads to seek back. Stop methods release the player and clear that
 * flag. release frees the pool, so init is needed again afterwards.
 */
package com.brivetec.obsidiansoft.passtheparcel.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.brivetec.obsidiansoft.passthecushion.R;

import java.util.HashMap;

public class SoundManager {

    private static final SoundManager instance = new SoundManager();
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundIds;
    private Context context;
    private AudioManager audioManager;
    /**
     * Selects the set of bundled jingles: 1 picks the first set, and any other value picks the
     * second.
     */
    private int mode = 1;
    private MediaPlayer musicPlayer;
    private MediaPlayer jinglePlayer;
    private boolean soundEnabled = true;
    /**
     * Device track played as the jingle when defaultJingle is false; its URI is used as the data
     * source.
     */
    public Track currentTrack;
    public boolean resumeJingle = false;
    private boolean musicPaused = false;
    private int musicPosition = 0;
    private int jinglePosition = 0;
    public boolean defaultJingle=true;
    private boolean musicEnabled=true;

    private SoundManager() {}
    public static SoundManager getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    private void createLegacySoundPool() {
        // Up to four effects can sound at once, on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createLollipopSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool =  new SoundPool.Builder()
        .setAudioAttributes(audioAttributes)
        .build();
    }

    @SuppressLint("UseSparseArrays")
    public void init(Context context) {
        this.context = context;
        initSoundPool();
        soundIds = new HashMap<Integer, Integer>();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        loadSound(1, R.raw.button);
        loadSound(2, R.raw.beep);
    }


    private void initSoundPool() {
        // SoundPool.Builder exists only from Lollipop on; older platforms use the deprecated
        // constructor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createLollipopSoundPool();
        } else {
            createLegacySoundPool();
        }
    }
    public void setSoundEnabled(boolean enabled){
        this.soundEnabled = enabled;
    }



    public void playJingle(){

        if (context != null) {
            // A running jingle is left alone. A paused or stopped player is released and rebuilt,
            // which is why pauseJingle saves the position first.
            if (jinglePlayer == null || !jinglePlayer.isPlaying()) {
                if (jinglePlayer != null) jinglePlayer.release();
                if (defaultJingle) {
                    // The bundled tune depends on mode and season: for example, mode 2 in December
                    // gives housetop, and mode 1 in July gives onion.
                    if (mode != 1) {
                        if (Settings.festiveSeason) {
                            jinglePlayer = MediaPlayer.create(context, R.raw.housetop);
                        } else {
                            jinglePlayer = MediaPlayer.create(context, R.raw.smallguitar);
                        }
                    } else if (Settings.festiveSeason) {
                        jinglePlayer = MediaPlayer.create(context, R.raw.jinglebells);
                    } else {
                        jinglePlayer = MediaPlayer.create(context, R.raw.onion);
                    }
                } else {
                    try {
                        jinglePlayer = new MediaPlayer();
                        jinglePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // The player is prepared synchronously from the track's URI. A null
                        // currentTrack or an unreadable file throws and lands in the fallback
                        // below.
                        jinglePlayer.setDataSource(context, currentTrack.getUri());
                        jinglePlayer.prepare();
                        jinglePlayer.start();
                    } catch (Exception e) {
                        // The chosen track can't be played, fall back to a bundled tune
                        if (jinglePlayer != null) jinglePlayer.release();
                        if (Settings.festiveSeason) {
                            jinglePlayer = MediaPlayer.create(context, R.raw.jinglebells);
                        } else {
                            jinglePlayer = MediaPlayer.create(context, R.raw.onion);
                        }
                    }
                }

                jinglePlayer.setLooping(true);
                // Seeks to the position pauseJingle saved, then clears the flag so a later fresh
                // start begins at zero.
                if (resumeJingle) {
                    jinglePlayer.seekTo(jinglePosition);
                    resumeJingle = false;
                }
                jinglePlayer.start();
            }
        }
    }
    /**
     * Makes the next playJingle start from the beginning instead of the saved position.
     */
    public void clearResume(){
        resumeJingle = false;
    }
    /**
     * The player is reset only if it was playing, but it is released and dropped in either case, so
     * the next playJingle creates a new one.
     */
    public void stopJingle(){
        if(jinglePlayer != null) {
            if(jinglePlayer.isPlaying()){
                jinglePlayer.stop();
                jinglePlayer.reset();
            }
            jinglePlayer.release();
            jinglePlayer = null;
        }
    }
    public void stopMusic(){
        if(musicPlayer != null) {
            if(musicPlayer.isPlaying()){
                musicPlayer.stop();
                musicPlayer.reset();
            }
            musicPlayer.release();
            musicPlayer = null;
        }
        // Cleared even when there is no player, so the next playMusic does not seek to an old
        // position.
        musicPaused = false;
    }
    public void pauseJingle(){
        if(jinglePlayer != null && jinglePlayer.isPlaying()){
            jinglePosition = jinglePlayer.getCurrentPosition();
            resumeJingle = true;
            jinglePlayer.pause();
        }
    }
    public void playMusic(){
        // Unlike playJingle, a paused music player is reused and resumed at musicPosition. A new
        // player is created only after stopMusic or stopAll has dropped the old one.
        if (musicPlayer == null || !musicPlayer.isPlaying()) {
            if (!musicEnabled) {
                return;
            }
            if(musicPlayer == null) {
                musicPlayer = MediaPlayer.create(context, R.raw.monday);
            }
            musicPlayer.setLooping(true);
            if(musicPaused) {
                musicPlayer.seekTo(musicPosition);
            }
            musicPlayer.start();
        }
    }
    public void pauseMusic(){
        if(musicPlayer != null && musicPlayer.isPlaying()){
            musicPosition = musicPlayer.getCurrentPosition();
            musicPaused = true;
            musicPlayer.pause();
        }
    }
    /**
     * Releases both players and clears both resume flags, so the next music and jingle start from
     * the beginning.
     */
    public void stopAll(){
        if(musicPlayer != null) {
            if(musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
            musicPlayer.release();
            musicPlayer = null;
        }
        musicPaused = false;
        if(jinglePlayer != null) {
            if(jinglePlayer.isPlaying()){
                jinglePlayer.stop();
            }
            jinglePlayer.release();
            jinglePlayer = null;
        }
        resumeJingle = false;
    }
    public void setMode(int mode){
        this.mode = mode;
    }
    public void playButtonSound(){
        playSound(1);
    }

    public void playBeepSound(){
        playSound(2);
    }

    private void loadSound(int key, int resource){
        // Maps the caller's key to the sample id that SoundPool assigns; loading finishes in the
        // background.
        soundIds.put(key, soundPool.load(context, resource, 1));
    }

    private void playSound(int key){
        if(soundEnabled) {
            // Effect volume follows the music stream's level as a fraction of its maximum; for
            // example, level 5 of 15 gives about 0.33 on both channels.
            float volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            soundPool.play(soundIds.get(key), volume, volume, 1, 0, 1f);
        }
    }

    public void release(){
        if(soundPool != null){
            // autoPause stops any effects still sounding before the pool is freed.
            soundPool.autoPause();
            soundPool.release();
        }
        if(soundIds != null){
            soundIds.clear();
        }

        soundIds = null;
    }
}
