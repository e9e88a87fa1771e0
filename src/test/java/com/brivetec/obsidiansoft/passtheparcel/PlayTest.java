/*
 * Tests the play screen's game flow as reached from the menu: the timed round, the task dialog,
 * pause, auto start, the daily game number kept in preferences, the tune chosen for each game, and
 * the no-camera information dialog. No cameras are registered here, so every game runs without
 * photos. Tasks go into the real TaskDatabase before the menu is built, because the menu reads
 * them only when it is created.
 */
package com.brivetec.obsidiansoft.passtheparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brivetec.obsidiansoft.passthecushion.R;
import com.brivetec.obsidiansoft.passtheparcel.tasks.Task;
import com.brivetec.obsidiansoft.passtheparcel.tasks.TaskDatabase;
import com.brivetec.obsidiansoft.passtheparcel.utils.Settings;
import com.brivetec.obsidiansoft.passtheparcel.utils.SoundManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PlayTest extends AppTest {

    private ActivityController<PlayActivity> play(String... tasks) {
        TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
        for (String task : tasks) {
            // Inserted before menu() so that MenuActivity's onCreate reads them into the queue.
            db.insertTask(new Task(task));
        }
        return open(menu().get(), R.id.playBtn, PlayActivity.class);
    }

    private static boolean visible(PlayActivity play, int view) {
        return play.findViewById(view).getVisibility() == View.VISIBLE;
    }

    private static ShadowSoundPool sounds() {
        // Reflection reaches SoundManager's private pool, so tests can check which sound resources
        // played.
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        return shadowOf(pool);
    }

    @Test
    public void aRoundPlaysTheTuneForARandomTimeThenOffersTheTaskButton() {
        PlayActivity play = play().get();
        play.findViewById(R.id.pauseButton).performClick();
        assertTrue(jingle().isPlaying());
        assertEquals(R.drawable.pause_btn_selector, image(play, R.id.pauseButton));
        // At 14.9 seconds the round hasn't ended, and at 25.1 it has, which bounds its random
        // length between the two.
        after(14.9);
        assertFalse(visible(play, R.id.taskBtn));
        after(10.2);
        assertTrue(visible(play, R.id.taskBtn));
        assertFalse(jingle().isPlaying());
        assertEquals(R.drawable.play_icon_selector, image(play, R.id.pauseButton));
    }

    @Test
    public void skipShowsEveryTaskOnceAndDoneReturnsToReady() {
        PlayActivity play = play("Dance", "Sing", "Hop").get();
        play.findViewById(R.id.pauseButton).performClick();
        after(25);
        play.findViewById(R.id.taskBtn).performClick();
        idle();
        AlertDialog task = dialog();
        Set<String> shown = new HashSet<>();
        // Skip, the negative button, shows another task in the same dialog. Three distinct names
        // from three presses mean no task repeated.
        for (int i = 0; i < 3; i++) {
            shown.add(((TextView) task.findViewById(android.R.id.message)).getText().toString());
            press(task, AlertDialog.BUTTON_NEGATIVE);
            assertTrue(task.isShowing());
        }
        assertEquals(Set.of("Dance", "Sing", "Hop"), shown);
        // Cleared so that only the sound played by Done is checked.
        sounds().clearPlayed();
        press(task, AlertDialog.BUTTON_POSITIVE);
        assertFalse(task.isShowing());
        assertTrue(sounds().wasResourcePlayed(R.raw.button));
        assertFalse(visible(play, R.id.taskBtn));
        play.findViewById(R.id.pauseButton).performClick();
        assertTrue(jingle().isPlaying());
    }

    @Test
    public void withEveryTaskRemovedTheTaskButtonStillShowsADialog() {
        PlayActivity play = play().get();
        play.findViewById(R.id.pauseButton).performClick();
        after(25);
        play.findViewById(R.id.taskBtn).performClick();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void pauseStopsTheRoundAtOnceAndEveryTunePlayerIsFreed() {
        ActivityController<PlayActivity> game = play();
        PlayActivity play = game.get();
        play.findViewById(R.id.pauseButton).performClick();
        after(1);
        play.findViewById(R.id.pauseButton).performClick();
        MediaPlayer paused = jingle();
        // Pausing after one second ends the round at once: the tune stops and the task button
        // shows without waiting for the timer.
        assertFalse(paused.isPlaying());
        assertTrue(visible(play, R.id.taskBtn));
        play.findViewById(R.id.pauseButton).performClick();
        // Starting another round releases the old player into END, and SoundManager now holds a
        // new one; leaving the screen ends that one too.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        MediaPlayer last = jingle();
        leave(game);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void autoStartBeepsThenStartsTheRoundUnlessPlayIsPressedFirst() {
        // The two clicks start and stop a round. The beep then comes exactly 20 seconds later, and
        // the tune 2.1 to 2.2 seconds after the beep.
        prefs().edit().putBoolean("AUTO_START", true).putString("AUTO_START_TIME", "20 seconds").commit();
        PlayActivity play = play().get();
        View button = play.findViewById(R.id.pauseButton);
        button.performClick();
        button.performClick();
        after(19.9);
        assertFalse(sounds().wasResourcePlayed(R.raw.beep));
        after(0.1);
        assertTrue(sounds().wasResourcePlayed(R.raw.beep));
        after(2.1);
        assertFalse(jingle().isPlaying());
        after(0.1);
        assertTrue(jingle().isPlaying());

        button.performClick();
        sounds().clearPlayed();
        // Pressing play by hand here starts a round, and no beep follows within 25 seconds.
        button.performClick();
        after(25);
        assertFalse(sounds().wasResourcePlayed(R.raw.beep));
    }

    @Test
    public void gamesAreNumberedByDayAndAGameWithoutPhotosGivesItsNumberBack() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Game 3 today is stored. Opening a new game saves 4 by the time it pauses, and leaving it
        // without photos gives the number back, so 3 is stored again.
        prefs().edit().putInt("GAME_ID", 3).putString("LAST_PLAYED_DATE", today).commit();
        ActivityController<PlayActivity> play = play();
        play.pause();
        assertEquals(4, prefs().getInt("GAME_ID", 0));
        play.resume();
        leave(play);
        assertEquals(3, prefs().getInt("GAME_ID", 0));

        // A stored date other than today restarts the numbering at 1 and saves today's date.
        prefs().edit().putString("LAST_PLAYED_DATE", "2020-01-01").commit();
        play().pause();
        assertEquals(1, prefs().getInt("GAME_ID", 0));
        assertEquals(today, prefs().getString("LAST_PLAYED_DATE", ""));
    }

    private int tune(ActivityController<PlayActivity> play) {
        play.get().findViewById(R.id.pauseButton).performClick();
        // The tune is read while the round plays, before leaving releases the player.
        int tune = shadowOf(jingle()).getSourceResId();
        leave(play);
        return tune;
    }

    @Test
    public void gamesTakeTurnsWithTheTwoTunesAndTheFestivePairInSeason() {
        ActivityController<MenuActivity> menu = menu();
        // Games alternate between the two bundled tunes. Once festiveSeason is set, the next games
        // alternate between the festive pair.
        assertEquals(R.raw.smallguitar, tune(open(menu.get(), R.id.playBtn, PlayActivity.class)));
        assertEquals(R.raw.onion, tune(open(menu.get(), R.id.playBtn, PlayActivity.class)));
        Settings.festiveSeason = true;
        assertEquals(R.raw.housetop, tune(open(menu.get(), R.id.playBtn, PlayActivity.class)));
        assertEquals(R.raw.jinglebells, tune(open(menu.get(), R.id.playBtn, PlayActivity.class)));
    }

    @Test
    public void aDeviceTrackThatCantBePlayedFallsBackToTheBundledTune() {
        Uri track = Uri.parse("content://media/external/audio/media/7");
        prefs().edit().putBoolean("USE_DEFAULT_MUSIC", false).putLong("MUSIC_ID", 7).putString("MUSIC_URI", track.toString()).commit();
        // The shadow player throws IOException when this track is set as its source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), track), new IOException());
        assertEquals(R.raw.onion, tune(play()));
    }

    @Test
    public void withoutACameraTheInformationShowsUntilToldNotTo() {
        ActivityController<MenuActivity> menu = menu();
        // No cameras are registered in this test, so opening a game shows the Information dialog.
        leave(open(menu.get(), R.id.playBtn, PlayActivity.class));
        AlertDialog info = dialog();
        assertEquals("Information!", shadowOf(info).getTitle());
        info.findViewById(R.id.skip).performClick();
        press(info, AlertDialog.BUTTON_POSITIVE);
        open(menu.get(), R.id.playBtn, PlayActivity.class);
        assertSame(info, dialog());
    }
}
