/*
 * Shows a live preview on a SurfaceView for a camera object it is given. It registers itself as
 * the surface holder's callback. When the surface is created it binds the camera and starts the
 * preview. When the surface changes it stops the preview, applies the preview size that
 * CameraHelper picks for the screen's pixel dimensions, and restarts it. The caller opens and
 * releases the camera, and nothing happens when the surface is destroyed.
 */
package com.brivetec.obsidiansoft.passtheparcel.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Context context;
    private SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.context = context;
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        // Push-buffer type is the setting older platform versions need for camera preview
        // surfaces; newer versions set it on their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Without a surface there is nothing to restart the preview on.
        if (holder.getSurface() == null){
            return;
        }

        // The preview is stopped before its parameters change, and any exception from stopping is
        // ignored.
        try {
            if (camera != null) {
                camera.stopPreview();
            }
        } catch (Exception e){
        }


        // set preview size and make any resize, rotate or
        // reformatting changes here
        Camera.Parameters parameters = camera.getParameters();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The screen size in pixels is the target for choosing among the camera's supported
        // preview sizes; a null result keeps the current size.
        Camera.Size bestSize = CameraHelper.getOptimalPreviewSize(parameters, dm.widthPixels, dm.heightPixels);
        if(bestSize != null){
            parameters.setPreviewSize(bestSize.width, bestSize.height);
            if(camera != null)
                camera.setParameters(parameters);
        }

        try {
            if(camera != null)
                camera.startPreview();
        } catch (Exception e){
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
