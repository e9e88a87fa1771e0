/*
 * Sets up the app's shared singletons at launch and sends the two menu buttons to the play and
 * settings screens. onCreate starts SoundManager, copies saved preferences into Settings and
 * SoundManager, then fills MusicLibrary with device tracks and the stored task list. The music
 * follows the menu's lifecycle: it plays while the menu is in front, pauses when the menu is
 * covered, and is stopped and released when the menu is destroyed.
 */
package com.brivetec.obsidiansoft.passtheparcel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brivetec.obsidiansoft.passthecushion.R;
import com.brivetec.obsidiansoft.passtheparcel.tasks.TaskDatabase;
import com.brivetec.obsidiansoft.passtheparcel.utils.CameraHelper;
import com.brivetec.obsidiansoft.passtheparcel.utils.MusicLibrary;
import com.brivetec.obsidiansoft.passtheparcel.utils.Settings;
import com.brivetec.obsidiansoft.passtheparcel.utils.SoundManager;
import com.brivetec.obsidiansoft.passtheparcel.utils.Track;

/**
 * The main menu, opened by Splash. It starts the sounds, the music library and the task list, and
 * reads back what SettingsActivity saved, before the other screens use any of them.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        SoundManager.getInstance().init(getApplicationContext());

        // Same file and keys as SettingsActivity.saveSettings; the defaults are those of Settings
        // and SoundManager.
        SharedPreferences prefs = getSharedPreferences("Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE);
        Settings.takePicture = prefs.getBoolean("TAKE_PIC", true);
        Settings.backCamera = prefs.getBoolean("BACK_CAMERA", true);
        SoundManager.getInstance().defaultJingle = prefs.getBoolean("USE_DEFAULT_MUSIC", true);
        // MUSIC_ID -1 with an empty MUSIC_URI means no device track was chosen, but currentTrack
        // still gets a Track object, with no uri set.
        Track track = new Track();
        track.setId(prefs.getLong("MUSIC_ID", -1));
        String uri = prefs.getString("MUSIC_URI", "");
        if (!uri.equals("")) {
            track.setUri(Uri.parse(uri));
        }
        SoundManager.getInstance().currentTrack = track;

        MusicLibrary.getInstance().init(getApplicationContext());
        // The order of this short-circuit matters. Context.checkSelfPermission exists only from
        // Android 6, so it is only called there. Without the read permission, the library loads no
        // device tracks.
        if (!CameraHelper.requiresRuntimePermissions()
                || CameraHelper.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, this)) {
            MusicLibrary.getInstance().loadTracks();
        }
        // The tasks come from a fresh database read, so the queue holds the rows that were stored
        // before this menu was created.
        MusicLibrary.getInstance().setQueue(new TaskDatabase(getApplicationContext()).getTasks());

        findViewById(R.id.playBtn).setOnClickListener(this);
        findViewById(R.id.settingsBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays before the switch, so it plays for every button; an unknown id
        // only plays the sound.
        SoundManager.getInstance().playButtonSound();
        switch (v.getId()) {
            case R.id.playBtn:
                startActivity(new Intent(this, PlayActivity.class));
                break;
            case R.id.settingsBtn:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        SoundManager.getInstance().playMusic();
        super.onResume();
    }

    @Override
    protected void onPause() {
        SoundManager.getInstance().pauseMusic();
        super.onPause();
    }

    /**
     * Leaving the app stops the music and frees the sounds.
     */
    @Override
    protected void onDestroy() {
        SoundManager.getInstance().stopAll();
        SoundManager.getInstance().release();
        super.onDestroy();
    }
}
