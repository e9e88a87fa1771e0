package com.brivetec.obsidiansoft.passtheparcel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivetec.obsidiansoft.passtheparcel.utils.Settings;
import com.brivetec.obsidiansoft.passtheparcel.utils.SoundManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as a new process would: the static state of a run before is put back to its
 * first values, and the host's media player can play every sound.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SoundManager.getInstance().stopAll();
        SoundManager.getInstance().defaultJingle = true;
        SoundManager.getInstance().currentTrack = null;
        Settings.musicOn = true;
        Settings.tutorialShown = false;
        Settings.hintsEnabled = true;
        Settings.soundOn = true;
        Settings.adsEnabled = true;
        Settings.premium = false;
        Settings.festiveSeason = false;
    }

    /** The main menu, as Splash opens it. */
    protected ActivityController<MenuActivity> menu() {
        return Robolectric.buildActivity(MenuActivity.class).setup();
    }

    /** Presses a button and opens the screen that it starts, which must be of the given type. */
    protected <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
