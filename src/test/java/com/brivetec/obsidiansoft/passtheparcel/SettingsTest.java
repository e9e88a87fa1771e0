/*
 * Robolectric tests that drive the settings screen, opened from the menu, the way a user would.
 * They cover adding and removing tasks, the round time, auto-start and beep controls, the camera
 * toggle and camera choice, and the device music track. Most tests save a change by leaving the
 * screen, then restart the menu and reopen settings or play to check the value was kept and used.
 * The shared menu field is replaced on every restart, so later calls to settings() start from the
 * current menu.
 */
package com.brivetec.obsidiansoft.passtheparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.hardware.Camera.CameraInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivetec.obsidiansoft.passthecushion.R;
import com.brivetec.obsidiansoft.passtheparcel.tasks.Task;
import com.brivetec.obsidiansoft.passtheparcel.tasks.TaskDatabase;
import com.brivetec.obsidiansoft.passtheparcel.utils.Settings;
import com.brivetec.obsidiansoft.passtheparcel.utils.Track;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

public class SettingsTest extends AppTest {

    /**
     * Always holds the latest menu controller; code after a restart must use the returned one, not
     * the old one.
     */
    private ActivityController<MenuActivity> menu;

    @Before
    public void start() {
        menu = menu();
    }

    /**
     * Clicks settingsBtn on the current menu activity and returns the controller, so a test can
     * later pass it to leave().
     */
    private ActivityController<SettingsActivity> settings() {
        return open(menu.get(), R.id.settingsBtn, SettingsActivity.class);
    }

    /**
     * Fills taskTxt and clicks addTaskBtn, which is the same path a user takes. An empty name
     * exercises the warning case.
     */
    private static void addTask(SettingsActivity settings, String name) {
        ((EditText) settings.findViewById(R.id.taskTxt)).setText(name);
        settings.findViewById(R.id.addTaskBtn).performClick();
    }

    private static ListView taskList(SettingsActivity settings) {
        return settings.findViewById(R.id.taskListView);
    }

    @Test
    public void addingATaskSavesAndListsItAndEmptyTextOnlyWarns() {
        SettingsActivity settings = settings().get();
        // An empty name shows the warning dialog and leaves the list at zero items.
        addTask(settings, "");
        assertEquals("Please enter a task before pressing the + button.", shadowOf(dialog()).getMessage());
        assertEquals(0, taskList(settings).getAdapter().getCount());

        addTask(settings, "Sing a song");
        assertEquals(1, taskList(settings).getAdapter().getCount());
        assertEquals("Sing a song", ((Task) taskList(settings).getAdapter().getItem(0)).getName());
        // After a successful add, the text box is cleared for the next entry.
        assertEquals("", ((EditText) settings.findViewById(R.id.taskTxt)).getText().toString());
        // Reads the tasks back through a new TaskDatabase, which proves the task reached storage
        // and not only the adapter.
        List<Task> saved = new TaskDatabase(settings).getTasks();
        assertEquals(1, saved.size());
        assertEquals("Sing a song", saved.get(0).getName());
    }

    @Test
    public void aRemovedTaskIsDeletedOnLeavingAndTheOthersOutliveARestart() {
        ActivityController<SettingsActivity> screen = settings();
        addTask(screen.get(), "Dance");
        addTask(screen.get(), "Sing");
        leave(screen);
        menu = restart(menu);
        screen = settings();
        ListView list = taskList(screen.get());
        assertEquals(2, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.crossChk).performClick();
        assertEquals(1, list.getAdapter().getCount());
        leave(screen);
        menu = restart(menu);
        list = taskList(settings().get());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sing", ((Task) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void timesAutoStartAndBeepAreKeptAndPlayRunsOnThem() {
        ActivityController<SettingsActivity> screen = settings();
        SettingsActivity settings = screen.get();
        // The auto-start time and beep controls stay disabled until auto-start is switched on.
        assertFalse(settings.findViewById(R.id.autoTime).isEnabled());
        assertFalse(settings.findViewById(R.id.beepChkBox).isEnabled());
        settings.findViewById(R.id.autoStMusicChkBox).performClick();
        assertTrue(settings.findViewById(R.id.autoTime).isEnabled());
        assertTrue(settings.findViewById(R.id.beepChkBox).isEnabled());
        // Beep starts on, so one click turns it off, as the settings_beep_off check below shows.
        settings.findViewById(R.id.beepChkBox).performClick();
        ((Spinner) settings.findViewById(R.id.timeList)).setSelection(0);
        ((Spinner) settings.findViewById(R.id.autoTime)).setSelection(1);
        leave(screen);

        // The first pass reopens settings without a restart and the second reopens after one, so
        // the values must hold both ways. Selection 0 of timeList reads "15 seconds" and selection
        // 1 of autoTime reads "20 seconds".
        for (int opening = 0; opening < 2; opening++) {
            screen = settings();
            settings = screen.get();
            assertEquals("15 seconds", ((Spinner) settings.findViewById(R.id.timeList)).getSelectedItem());
            assertEquals("20 seconds", ((Spinner) settings.findViewById(R.id.autoTime)).getSelectedItem());
            assertEquals(R.drawable.settings_auto_on, image(settings, R.id.autoStMusicChkBox));
            assertEquals(R.drawable.settings_beep_off, image(settings, R.id.beepChkBox));
            leave(screen);
            menu = restart(menu);
        }

        PlayActivity play = open(menu.get(), R.id.playBtn, PlayActivity.class).get();
        play.findViewById(R.id.pauseButton).performClick();
        // Fifteen seconds is the chosen round time, after which the task button shows.
        after(15);
        assertEquals(View.VISIBLE, play.findViewById(R.id.taskBtn).getVisibility());
        // Twenty more seconds is the auto-start time. After it, the pause button shows
        // pause_btn_selector again without a click.
        after(20);
        assertEquals(R.drawable.pause_btn_selector, image(play, R.id.pauseButton));
    }

    @Test
    public void theCameraToggleAndTheChosenCameraAreKept() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two cameras, back then front, so both camera choices are enabled while the toggle is on.
        cameras(CameraInfo.CAMERA_FACING_BACK, CameraInfo.CAMERA_FACING_FRONT);
        ActivityController<SettingsActivity> screen = settings();
        SettingsActivity settings = screen.get();
        assertEquals(R.drawable.settings_camera_on, image(settings, R.id.cameraChkBox));
        assertTrue(settings.findViewById(R.id.backCamera).isEnabled());
        tap(settings.findViewById(R.id.cameraChkBox));
        assertEquals(R.drawable.settings_camera_off, image(settings, R.id.cameraChkBox));
        assertFalse(settings.findViewById(R.id.frontCamera).isEnabled());
        tap(settings.findViewById(R.id.cameraChkBox));
        assertTrue(settings.findViewById(R.id.frontCamera).isEnabled());
        settings.findViewById(R.id.frontCamera).performClick();
        leave(screen);

        menu = restart(menu);
        // Settings.takePicture is a static field read again on restart, so it reflects the saved
        // toggle.
        assertTrue(Settings.takePicture);
        leave(open(menu.get(), R.id.playBtn, PlayActivity.class));
        // The front camera was the second one given to cameras(), so its id is 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        screen = settings();
        tap(screen.get().findViewById(R.id.cameraChkBox));
        leave(screen);
        menu = restart(menu);
        assertFalse(Settings.takePicture);
        // With takePicture off, PlayActivity has no camera_preview view at all.
        assertEquals(null, open(menu.get(), R.id.playBtn, PlayActivity.class).get().findViewById(R.id.camera_preview));
    }

    @Test
    public void withOneCameraTheChoiceIsFixed() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With a single front camera, both choices are locked and front is preselected.
        cameras(CameraInfo.CAMERA_FACING_FRONT);
        SettingsActivity settings = settings().get();
        assertFalse(settings.findViewById(R.id.backCamera).isEnabled());
        assertFalse(settings.findViewById(R.id.frontCamera).isEnabled());
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.frontCamera)).isChecked());
    }

    @Test
    public void withoutPermissionTheCameraIsOffAndATapWarnsUntilToldNotTo() {
        // No permission is granted here, so the toggle starts off and a tap cannot turn it on.
        cameras(CameraInfo.CAMERA_FACING_BACK);
        SettingsActivity settings = settings().get();
        assertEquals(R.drawable.settings_camera_off, image(settings, R.id.cameraChkBox));
        tap(settings.findViewById(R.id.cameraChkBox));
        AlertDialog warning = dialog();
        assertTrue(warning.isShowing());
        assertEquals(R.drawable.settings_camera_off, image(settings, R.id.cameraChkBox));
        // Checking skip before confirming makes the next tap show no new warning, so dialog()
        // still returns this same one.
        warning.findViewById(R.id.skip).performClick();
        press(warning, AlertDialog.BUTTON_POSITIVE);
        assertFalse(warning.isShowing());
        tap(settings.findViewById(R.id.cameraChkBox));
        assertSame(warning, dialog());
        assertFalse(Settings.takePicture);
    }

    @Test
    public void theChosenDeviceTrackIsKeptAndIsWhatPlayPlays() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        deviceMusic();
        // A restart lets the menu read the device music. Its query cursor must be closed
        // afterwards.
        menu = restart(menu);
        assertTrue(musicQuery.isClosed());
        ActivityController<SettingsActivity> screen = settings();
        Spinner music = screen.get().findViewById(R.id.musicList);
        // Default Music comes first, followed by the two device tracks, so index 2 is "Beta".
        assertEquals(3, music.getAdapter().getCount());
        assertEquals("Default Music", music.getAdapter().getItem(0).toString());
        music.setSelection(2);
        leave(screen);

        menu = restart(menu);
        music = settings().get().findViewById(R.id.musicList);
        assertEquals("Beta", music.getSelectedItem().toString());
        Track beta = (Track) music.getSelectedItem();
        PlayActivity play = open(menu.get(), R.id.playBtn, PlayActivity.class).get();
        play.findViewById(R.id.pauseButton).performClick();
        // Play's jingle player must be reading from the saved track's Uri, not from the default
        // music.
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), beta.getUri()), shadowOf(jingle()).getDataSource());
    }

    @Test
    public void withoutPermissionOnlyDefaultMusicIsListedAndATapWarnsUntilToldNotTo() {
        deviceMusic();
        menu = restart(menu);
        SettingsActivity settings = settings().get();
        Spinner music = settings.findViewById(R.id.musicList);
        // Without READ_EXTERNAL_STORAGE, only Default Music is listed and a tap warns, just as the
        // camera toggle does.
        assertEquals(1, music.getAdapter().getCount());
        tap(music);
        AlertDialog warning = dialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.skip).performClick();
        press(warning, AlertDialog.BUTTON_POSITIVE);
        tap(music);
        assertSame(warning, dialog());
    }
}
