/*
 * Base class for the Robolectric tests. Before each test it resets the shared statics in Settings
 * and SoundManager, and it offers helpers that drive the app as a user and a device would. Screens
 * start through real button clicks and the intents they send. The main looper's clock only moves
 * when a test advances it, so timed steps run on demand. Permissions, cameras and media-store
 * music are set up per test, and app state is read through preferences, the latest dialog,
 * drawables and SoundManager's player.
 */
package com.brivetec.obsidiansoft.passtheparcel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brivetec.obsidiansoft.passtheparcel.utils.Settings;
import com.brivetec.obsidiansoft.passtheparcel.utils.SoundManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the app as a new process would: the static state of a run before is put back to its
 * first values, and the host's media player can play every sound.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() {
        // Every media source reports a 60-second length and no preparation delay, so a tune is
        // ready at once and lasts longer than any round the tests run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Stopping first means no tune from the test before keeps playing into this one.
        SoundManager.getInstance().stopAll();
        SoundManager.getInstance().defaultJingle = true;
        SoundManager.getInstance().currentTrack = null;
        Settings.takePicture = true;
        Settings.autoStart = false;
        Settings.playBeep = true;
        Settings.cameraPermissionsGranted = true;
        Settings.backCamera = true;
        Settings.cameraUsable = false;
        Settings.festiveSeason = false;
    }

    /** The main menu, as Splash opens it. */
    protected ActivityController<MenuActivity> menu() {
        return Robolectric.buildActivity(MenuActivity.class).setup();
    }

    /** Presses a button and opens the screen that it starts, which must be of the given type. */
    protected <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the screen
        // started by this click. The new screen is built from that same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Backs out of a screen that finishes on back. */
    protected void leave(ActivityController<?> screen) {
        screen.get().onBackPressed();
        // idle runs the work that onBackPressed posted to the main looper before pause, stop and
        // destroy are driven.
        idle();
        screen.pause().stop().destroy();
    }

    /** Ends the app and starts it again on the same preferences and database. */
    protected ActivityController<MenuActivity> restart(ActivityController<MenuActivity> menu) {
        menu.pause().stop().destroy();
        // Only the statics are reset. The SharedPreferences and the tasks database of the same
        // test application survive, as they would across a real restart.
        freshProcess();
        return menu();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE);
    }

    /** Lets the given seconds pass on the main thread's clock. */
    protected static void after(double seconds) {
        // Seconds become whole milliseconds by truncation, so 0.2 gives 200 and 2.1 gives 2100.
        // idleFor runs every task that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's press and release on the view. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and the touch point (1,1), so the view receives a
        // complete tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected static AlertDialog dialog() {
        // This is the last AlertDialog shown, so assertSame against an earlier one proves that no
        // new dialog appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Gives the device a camera of each facing named, with ids from 0 in that order. */
    protected static void cameras(int... facings) {
        for (int i = 0; i < facings.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[i];
            ShadowCamera.addCameraInfo(i, info);
        }
    }

    /** The media store's last answer. */
    protected static Cursor musicQuery;

    /** Puts two songs, "Alpha" (id 7) and "Beta" (id 9), in the device's media store. */
    protected static void deviceMusic() {
        // Registered under the "media" authority, this provider answers media-store queries, and
        // every query returns the same two rows whatever the selection.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "artist", "album"});
                cursor.addRow(new Object[]{7L, "Alpha", "Ann", null});
                // The nulls leave Alpha without an album and Beta without an artist in every
                // answer.
                cursor.addRow(new Object[]{9L, "Beta", null, "B"});
                musicQuery = cursor;
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The drawable resource that an ImageView shows. */
    protected static int image(Activity screen, int view) {
        // Reads the resource id the drawable was made from, so a test can compare it with
        // R.drawable values such as the pause and play selectors.
        return shadowOf(((ImageView) screen.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    /** The player of the game's tune. */
    protected static MediaPlayer jingle() {
        // Read by reflection on each call, so it returns the player SoundManager holds at that
        // moment. A test can keep one result and compare it with a later call.
        return ReflectionHelpers.getField(SoundManager.getInstance(), "jinglePlayer");
    }
}
