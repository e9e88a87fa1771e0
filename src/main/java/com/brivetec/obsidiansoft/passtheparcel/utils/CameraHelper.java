/*
 * Stateless camera and photo helpers: finding cameras by facing, choosing a preview size, and
 * decoding images scaled to a view. prepareCamera combines the permission flag in Settings with
 * the camera search and writes Settings.cameraUsable, so Settings.cameraPermissionsGranted must be
 * set before it is called. Each decode reads the image twice, first for its bounds to pick a
 * power-of-two sample size and then for its pixels, and finally scales the result to fit the view.
 */
package com.brivetec.obsidiansoft.passtheparcel.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Camera, permission and photo helpers shared by the play and settings screens.
 */
public class CameraHelper {

    /**
     * "25 seconds" gives 25: the number before the first space.
     */
    public static int parseSeconds(String text) {
        // A text with no space is parsed whole. A first word that isn't a number makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(text.split(" ")[0]);
    }

    /**
     * Android 6 and later grant dangerous permissions at run time.
     */
    public static boolean requiresRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPermissionGranted(String permission, Context context) {
        // Context.checkSelfPermission exists only from Android 6, so call this only when
        // requiresRuntimePermissions is true, as MenuActivity's short-circuit does.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The camera can be used when Settings.cameraPermissionsGranted says its permissions are held
     * and the device has a camera; the answer is left in Settings.cameraUsable.
     */
    public static void prepareCamera(Context context) {
        Settings.cameraUsable = Settings.cameraPermissionsGranted
                && (getFrontCameraId(context) > -1 || getBackCameraId(context) > -1);
    }

    public static int getFrontCameraId(Context context) {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int getBackCameraId(Context context) {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo is reused because getCameraInfo overwrites it each time. The first id
        // with the wanted facing wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The supported preview size whose shape is nearest the display's (taken long side over short
     * side, as camera sizes are), the one nearest the display's short side among equals; null when
     * the camera lists none.
     */
    public static Size getOptimalPreviewSize(Parameters parameters, int width, int height) {
        List<Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return null;
        }
        // Both ratios are taken long side over short side, so portrait and landscape compare
        // alike. For a 1080x2000 display the target is about 1.852, and sizes 640x480, 1280x720
        // and 1920x1080 give gaps of 0.518, 0.074 and 0.074.
        double target = (double) Math.max(width, height) / Math.min(width, height);
        int shortSide = Math.min(width, height);
        Size best = null;
        double bestRatioGap = Double.MAX_VALUE;
        int bestSideGap = Integer.MAX_VALUE;
        for (Size size : sizes) {
            double ratioGap = Math.abs((double) Math.max(size.width, size.height) / Math.min(size.width, size.height) - target);
            int sideGap = Math.abs(Math.min(size.width, size.height) - shortSide);
            // Gaps within 0.01 count as equal, and then the short side nearer the display's
            // decides. In the example above, 1280x720 replaces 640x480; 1920x1080 ties with it on
            // shape, but its short side matches 1080 exactly, so it is chosen. An empty list
            // leaves best null.
            if (ratioGap < bestRatioGap - 0.01 || (Math.abs(ratioGap - bestRatioGap) <= 0.01 && sideGap < bestSideGap)) {
                best = size;
                bestRatioGap = ratioGap;
                bestSideGap = sideGap;
            }
        }
        return best;
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight. The second, with inJustDecodeBounds
        // cleared, loads the pixels at the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return scale(BitmapFactory.decodeFile(path, options), width, height);
    }

    /**
     * Null when the content can't be read or decoded.
     */
    public static Bitmap decodeUri(Uri uri, Context context, int width, int height) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The bounds pass consumes the stream, so a second stream is opened for the pixels,
            // and try-with-resources closes each one. A FileNotFoundException from openInputStream
            // is an IOException, so it also gives null.
            try (InputStream in = resolver.openInputStream(uri)) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            try (InputStream in = resolver.openInputStream(uri)) {
                return scale(BitmapFactory.decodeStream(in, null, options), width, height);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The largest power of two that still leaves the image at least as large as the view.
     */
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // Doubling stops once another halving would take either side below the view. For a
        // 4000x3000 image and a 1000x700 view, 2 and then 4 pass, but 8 would give a width of 500,
        // so 4 is returned. A zero or negative view size gives 1.
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Scales the bitmap to fit the view, keeping its shape; a view not yet measured keeps it as
     * decoded.
     */
    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The smaller factor keeps the whole image inside the view: 1000x500 into 300x300 gives
        // factor 0.3 and a 300x150 result. The max of 1 keeps each side at least one pixel, since
        // createScaledBitmap rejects zero.
        float factor = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }
}
