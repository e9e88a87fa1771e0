/*
 * Tests the play screen's camera path on a device with a back camera (id 0), a front camera (id
 * 1), the camera and storage permissions, and two photo slots. Each test opens a game from the
 * menu, plays rounds, and checks the preview, the saved photo's name and folder, the shown
 * picture, the dialogs and deletion on leaving. Two shadow cameras swap in through @Config: one
 * delivers a small real JPEG, and the other fails to open while held. The last test checks
 * getOptimalPreviewSize on its own.
 */
package com.brivetec.obsidiansoft.passtheparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivetec.obsidiansoft.passthecushion.R;
import com.brivetec.obsidiansoft.passtheparcel.utils.CameraHelper;
import com.brivetec.obsidiansoft.passtheparcel.utils.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraTest extends AppTest {

    /** A camera that, like a device's, hands back a real JPEG a moment after the shot. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 40x30 bitmap compressed to JPEG gives bytes that BitmapFactory can decode. Posting
            // to the main looper holds the callback back until the test advances the clock.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), null));
        }
    }

    /** A camera that, while another app holds it, can't be opened. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * This flag is static and survives between tests, so each test that uses this shadow sets
         * it first.
         */
        static boolean held;

        @Implementation
        protected static Camera open() {
            // The no-argument form delegates, so both forms of open fail the same way while the
            // camera is held.
            return open(0);
        }

        @Implementation
        protected static Camera open(int cameraId) {
            if (held) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    private static Uri photo(int number) {
        // Photo n is the media-store image URI with /n appended.
        return Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + number);
    }

    @Before
    public void cameraUsable() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        cameras(CameraInfo.CAMERA_FACING_BACK, CameraInfo.CAMERA_FACING_FRONT);
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        for (int number = 1; number <= 2; number++) {
            ByteArrayOutputStream gallery = new ByteArrayOutputStream();
            // Each photo URI gets one buffer. What the app writes is kept there, and the supplier
            // reads the buffer at each open, so a photo written during the test can be read back.
            resolver.registerOutputStream(photo(number), gallery);
            resolver.registerInputStreamSupplier(photo(number), () -> new ByteArrayInputStream(gallery.toByteArray()));
        }
    }

    private static ViewGroup frame(PlayActivity play) {
        return play.findViewById(R.id.camera_preview);
    }

    /** Plays a round, stops it with pause, and waits for the photo to show. */
    private static void round(PlayActivity play) {
        play.findViewById(R.id.pauseButton).performClick();
        after(0.2);
        play.findViewById(R.id.pauseButton).performClick();
        // The 0.2-second wait lets the round start before it is stopped, and the 2.1-second wait
        // covers the delay before the photo shows.
        after(2.1);
    }

    @Test
    public void theChosenCameraPreviewsInTheFrameAndTheHintShowsUntilToldNotTo() {
        // With BACK_CAMERA false, the front camera, id 1 under cameraUsable, is expected to open.
        prefs().edit().putBoolean("BACK_CAMERA", false).commit();
        ActivityController<MenuActivity> menu = menu();
        ActivityController<PlayActivity> play = open(menu.get(), R.id.playBtn, PlayActivity.class);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The preview is added after the frame's existing child, at index 1.
        assertTrue(frame(play.get()).getChildAt(1) instanceof CameraPreview);
        AlertDialog hint = dialog();
        assertEquals("Hint!", shadowOf(hint).getTitle());
        // Clicking skip before OK asks for the hint not to return. After reopening, the same
        // dialog is still the latest, so no new hint was shown.
        hint.findViewById(R.id.skip).performClick();
        press(hint, AlertDialog.BUTTON_POSITIVE);
        leave(play);
        open(menu.get(), R.id.playBtn, PlayActivity.class);
        assertSame(hint, dialog());
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void whenTheMusicStopsAPhotoIsSavedAndShownWithABorder() {
        PlayActivity play = open(menu().get(), R.id.playBtn, PlayActivity.class).get();
        round(play);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(play.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        // The expected name is today's date, then game 1 and picture 1; the folder is a relative
        // path under Pictures.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today + "Game1Pic1.jpg", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("Pictures/Pass the Parcel Photos", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));

        ImageView picture = play.findViewById(R.id.actualPicture);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The larger overshoot of the shown bitmap beyond the view's measured size is 8 pixels,
        // the photo's border.
        assertEquals(8, Math.max(shown.getWidth() - picture.getMeasuredWidth(), shown.getHeight() - picture.getMeasuredHeight()));
        assertEquals(View.VISIBLE, play.findViewById(R.id.taskBtn).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.pauseButton).getVisibility());
        // One child left means the preview was removed while the photo shows.
        assertEquals(1, frame(play).getChildCount());

        play.findViewById(R.id.pauseButton).performClick();
        after(0.2);
        assertTrue(frame(play).getChildAt(1) instanceof CameraPreview);
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void leavingAfterPhotosKeepsThemOnYesAndDeletesThisGamesOnNo() {
        ActivityController<MenuActivity> menu = menu();
        ActivityController<PlayActivity> play = open(menu.get(), R.id.playBtn, PlayActivity.class);
        round(play.get());
        play.get().onBackPressed();
        // Yes on the leave dialog finishes the game and deletes nothing.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(play.get().isFinishing());
        play.pause().stop().destroy();
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        assertEquals(0, resolver.getDeletedUris().size());

        play = open(menu.get(), R.id.playBtn, PlayActivity.class);
        round(play.get());
        play.get().onBackPressed();
        assertEquals("Confirmation!", shadowOf(dialog()).getTitle());
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // No deletes only the second game's photo, photo 2. The photo the first game kept with Yes
        // stays.
        assertEquals(List.of(photo(2)), resolver.getDeletedUris());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatAnotherAppHoldsLeavesTheGameToTheTasks() {
        BusyCamera.held = false;
        ActivityController<MenuActivity> menu = menu();
        ActivityController<PlayActivity> play = open(menu.get(), R.id.playBtn, PlayActivity.class);
        round(play.get());
        // The first round had the camera. From here on it can't be opened, yet the round still
        // ends with the task and play buttons showing.
        BusyCamera.held = true;
        round(play.get());
        assertEquals(View.VISIBLE, play.get().findViewById(R.id.taskBtn).getVisibility());
        assertEquals(View.VISIBLE, play.get().findViewById(R.id.pauseButton).getVisibility());
        play.pause().stop().destroy();

        play = open(menu.get(), R.id.playBtn, PlayActivity.class);
        // A new game that can't get the camera shows the no-camera Information dialog and still
        // plays rounds.
        assertEquals("Information!", shadowOf(dialog()).getTitle());
        round(play.get());
        assertEquals(View.VISIBLE, play.get().findViewById(R.id.taskBtn).getVisibility());
    }

    @Test
    public void aPhotoThatCantBeDecodedIsNotRecordedAndTheGameGoesOn() {
        // Without JpegCamera no decodable JPEG arrives, so nothing is inserted and the picture
        // view's bitmap stays null.
        PlayActivity play = open(menu().get(), R.id.playBtn, PlayActivity.class).get();
        round(play);
        assertEquals(0, shadowOf(play.getContentResolver()).getInsertStatements().size());
        assertEquals(null, ((BitmapDrawable) ((ImageView) play.findViewById(R.id.actualPicture)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, play.findViewById(R.id.taskBtn).getVisibility());
    }

    @Test
    public void thePreviewSizeIsTheSupportedOneNearestTheDisplaysShape() {
        Camera.Parameters parameters = Camera.open().getParameters();
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).addSupportedPreviewSize(1920, 1080);
        // A 1080x2000 display has a shape of about 1.852. 1280x720 and 1920x1080 tie at about
        // 1.778, and 1920x1080's short side matches 1080, so it wins.
        Camera.Size size = CameraHelper.getOptimalPreviewSize(parameters, 1080, 2000);
        assertEquals(1920, size.width);
        // For 600x800 the shape is 1.333, which 640x480 matches exactly.
        size = CameraHelper.getOptimalPreviewSize(parameters, 600, 800);
        assertEquals(640, size.width);
    }
}
