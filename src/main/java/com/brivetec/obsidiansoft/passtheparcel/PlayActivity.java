/*
 * Runs the timed rounds of a pass-the-parcel party game. Tapping the pause button starts a jingle
 * for a random number of seconds; when the timer fires, resetToReady pauses the music. If a camera
 * is open, it then takes a photo, shows it after a short delay and releases the camera; otherwise
 * it shows a task button whose dialog draws tasks from MusicLibrary. Several Handlers post the
 * shared Runnables built in the instance initializer, and the flags readyToPlay, pictureTaken and
 * previewShown track the round's phase between lifecycle callbacks. Photos go to MediaStore on
 * Android Q and later, or to a per-game folder before Q, and pressing back offers to delete them.
 */
package com.brivetec.obsidiansoft.passtheparcel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivetec.obsidiansoft.passthecushion.R;
import com.brivetec.obsidiansoft.passtheparcel.utils.CameraHelper;
import com.brivetec.obsidiansoft.passtheparcel.utils.CameraPreview;
import com.brivetec.obsidiansoft.passtheparcel.utils.MusicLibrary;
import com.brivetec.obsidiansoft.passtheparcel.utils.Settings;
import com.brivetec.obsidiansoft.passtheparcel.utils.SoundManager;
import com.brivetec.obsidiansoft.passtheparcel.tasks.Task;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Handles the clicks of both the pause button and the task button itself; onCreate registers it as
 * their listener.
 */
public class PlayActivity extends Activity implements OnClickListener {

    private ImageView actualPicture;
    private CheckBox cameraSkipCheckBox;
    private CheckBox positionSkipCheckBox;
 
    private ImageView pauseButton;
    private FrameLayout cameraContainer; 
    private Handler resetHandler;
    private Handler autoStartHandler;
    private Handler roundHandler;
    private Runnable resetRunnable, showPhotoRunnable, autoStartRunnable, openPreviewRunnable, startRoundRunnable;
    /**
     * Bounds, in seconds, of the random music length; onCreate replaces maxDelay with the saved
     * setting, and minDelay stays 15.
     */
    private int maxDelay = 30;
    private int minDelay = 15;
    /**
     * Seconds to wait before a round starts by itself when auto start is on; onCreate loads it
     * from settings.
     */
    private int autoStartDelay = 25; 
    /**
     * Static so the static getPhotoFile can build names from them; onCreate resets photoCount and
     * sets gameId and todayDate for each game.
     */
    private static int gameId;
    private static String todayDate;
    private static int photoCount;
    private ImageView taskButton;

    public Task currentTask;
    private AlertDialog taskDialog;

    /**
     * Milliseconds between requesting a picture and showing it; the first photo waits 2000, and
     * takePhoto drops it to 1500 for later ones.
     */
    private int photoDelay = 2000;
    private File photoFile = null;
    static File photoDirectory;

    private static Context appContext;

    private Camera camera;
    private CameraPreview cameraPreview;
    private Handler previewHandler;
    private Handler photoHandler;
    private int previewWidth;
    private int previewHeight;
    /**
     * True between rounds, so the next pause-button press starts a round instead of ending one.
     */
    private boolean readyToPlay = true;
    /**
     * Set once a photo is on screen; onPause and onResume then leave the camera closed so the
     * photo stays visible.
     */
    private boolean pictureTaken = false;
    private boolean previewShown = false;
    private int roundsStarted = 0;
    private boolean dontShowCamera = false;
    private boolean dontShowPosition = false;
    /**
     * MediaStore entries saved in this game on Q and later, kept so they can be deleted on back
     * press and so the newest one can be shown.
     */
    private ArrayList<Uri> capturedUris;
    private Bitmap pictureBitmap;
    private AdView adView;


    /**
     * Builds a bitmap larger by twice borderSize in each dimension, fills it with the border
     * colour and draws the original offset by borderSize. For example, 100x80 with border 4 gives
     * 108x88, with a 4-pixel frame on each side.
     */
    private Bitmap addBorder(Bitmap bmp, int borderSize) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth()
        		+ borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(Color.parseColor("#524d9a"));
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }
    
 
    /**
     * Returns null for null or empty data instead of decoding, which callers use to skip saving.
     */
    public static Bitmap decodeBytes(byte[] data) {
    	if (data == null || data.length == 0) {
    		return null;
    	}
    	
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
    
    /**
     * Returns null if opening fails, because every exception is swallowed. When the front camera is
     * chosen, its id comes from CameraHelper; -1 falls back to the default camera.
     */
    public static Camera openCamera() {
        Camera c = null;
        try {
        	if (!Settings.backCamera) {
        		int camID = CameraHelper.getFrontCameraId(appContext);
        		
        		if (camID != -1) {
        			c = Camera.open(camID); 
        		} else c = Camera.open();
        	} else c = Camera.open();
        }
        catch (Exception e){
        }
        return c; 
    }
    
    /**
     * Receives the JPEG bytes after takePhoto. On Q and later they are decoded into pictureBitmap
     * and written through MediaStore; before Q the raw bytes go straight to a file. Write errors
     * end the callback silently, so the show step finds nothing new only when pictureBitmap or
     * photoFile is null.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        		pictureBitmap = decodeBytes(data);
        		if (pictureBitmap == null) return;
        		 try {
                     saveToGallery(pictureBitmap);
                 } catch (FileNotFoundException e) {
                     return;
                 } catch (IOException e) {
					return;
        		}
             
        		  
              
        	} else {
        		
        		// Also sets the static photoDirectory that back-press deletion removes.
        		photoFile = getPhotoFile(1);
        	        
        		if (photoFile == null){ 
        			return;
        		}

        		try (FileOutputStream fos = new FileOutputStream(photoFile)) {
        			fos.write(data);
        		} catch (FileNotFoundException e) {

        		} catch (IOException e) {

        		}           
        	}
        }
    };
    
    /**
     * Inserts a MediaStore image named "<date>Game<id>Pic<count>.jpg" under Pictures/Pass the
     * Parcel Photos and writes the bitmap as JPEG at quality 100.
     */
    private void saveToGallery(Bitmap bmp) throws FileNotFoundException, IOException {
  	  OutputStream out;
  	
  	  ContentValues values = new ContentValues();

  	  values.put(Images.Media.DISPLAY_NAME, todayDate+"Game"+gameId+"Pic"+photoCount+".jpg");
  	  values.put(Images.Media.MIME_TYPE, "image/jpeg");
  	  values.put(Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Pass the Parcel Photos");

  	  Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  	  // The URI is recorded before the write, so a "No" on back press deletes this entry even if
  	  // writing later fails.
  	  capturedUris.add(uri);
  	  out = getContentResolver().openOutputStream(uri);
  	
  	  bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

  	  out.close();
    }
    
    /**
     * Defers decoding until the view's next pre-draw, when its measured size is known, so the
     * newest captured URI is decoded scaled to fit. The listener removes itself so it runs once,
     * and returning true lets that frame draw.
     */
    private void showLastPhoto(ImageView actualPicture) {
    	 final ImageView iv = actualPicture;
         ViewTreeObserver vto = iv.getViewTreeObserver();
         vto.addOnPreDrawListener(new OnPreDrawListener() {

             @SuppressWarnings("deprecation")
			@Override
             public boolean onPreDraw() {
                 iv.getViewTreeObserver().removeOnPreDrawListener(this);
                 int finalHeight = iv.getMeasuredHeight();
                 int finalWidth = iv.getMeasuredWidth();
                 Bitmap bmp = CameraHelper.decodeUri(capturedUris.get(capturedUris.size()-1), appContext, finalWidth, finalHeight);
                 
                 // Large and extra-large screens get an 8-pixel border; all others get 4.
                 if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==   Configuration.SCREENLAYOUT_SIZE_LARGE)
             			||  (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==   Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                 	 
                 	bmp = addBorder(bmp, 8);
                 } else bmp = addBorder(bmp, 4);
                 
                 
                 iv.setImageBitmap(bmp);
                 return true;
             }                           
         });
	}
    
    /**
     * Before-Q counterpart of showLastPhoto: the same one-shot pre-draw approach, but it decodes
     * from a file path.
     */
    private void showPhotoFile(ImageView actualPicture, String path) {
    	final String imagePath = path;
        
    	final ImageView iv = actualPicture;
        ViewTreeObserver vto = iv.getViewTreeObserver();
        vto.addOnPreDrawListener(new OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                iv.getViewTreeObserver().removeOnPreDrawListener(this);
                int finalHeight = iv.getMeasuredHeight();
                int finalWidth = iv.getMeasuredWidth();
                Bitmap bmp = CameraHelper.decodeFile(imagePath, finalWidth, finalHeight);
                
                if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==   Configuration.SCREENLAYOUT_SIZE_LARGE)
            			||  (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==   Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                	 
                	bmp = addBorder(bmp, 8);
                } else bmp = addBorder(bmp, 4);
                
                iv.setImageBitmap(bmp);
                return true;
            }                           
        });
    }
    
    /**
     * Explains that no photo will be taken; the checkbox lets the player suppress this on later
     * games.
     */
    private void showInfoDialog(String message) {

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message);
    	
    	LayoutInflater factory = LayoutInflater.from(this);
    	final View dialogView = factory.inflate(R.layout.checkbox, null);
    	cameraSkipCheckBox = dialogView.findViewById(R.id.skip);
    	builder.setView(dialogView);
		
		builder.setTitle("Information!");
		builder.setCancelable(true);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		// OK also calls cancel, so this listener runs for OK, for back and for touches outside.
		// The flag can only turn true here, and it is saved for onResume to read next time.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				SoundManager.getInstance().playButtonSound();
				if (cameraSkipCheckBox.isChecked())
					dontShowCamera = true;
				
				SharedPreferences prefs = getSharedPreferences("Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("DONT_SHOW_CAM_PLAY", dontShowCamera);
				editor.commit(); 
				dialog.cancel();				
			}
		});
		AlertDialog alert = builder.create();   	    			
		alert.show();
	}
    
    /**
     * Builds Pictures/Pass the Parcel Photos/<date>Game<id>, creating it if needed, and returns
     * Pic<photoCount>.jpg inside it for type 1; any other type gives null.
     */
    private static File getPhotoFile(int type) {
 	   
 	    photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/Pass the Parcel Photos",
 	             todayDate+"Game"+gameId);    
 	    
 	    if (! photoDirectory.exists()){
 	        photoDirectory.mkdirs();
 	    }

 	   
 	    if(type == 1){
 	        return new File(photoDirectory.getPath() + File.separator +
 	        "Pic"+photoCount+".jpg");
 	    } else return null;
 	    
 	     
     }
    
    /**
     * Same pattern as showInfoDialog, but it reminds the player to place the device so everyone is
     * in the preview, and saves DONT_SHOW_CAM_POS_PLAY instead.
     */
    private void showHintDialog(String message) {

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message);
    	
    	LayoutInflater factory = LayoutInflater.from(this);
    	final View dialogView = factory.inflate(R.layout.checkbox, null);
    	positionSkipCheckBox = dialogView.findViewById(R.id.skip);
    	builder.setView(dialogView);
		
		builder.setTitle("Hint!");
		builder.setCancelable(true);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				SoundManager.getInstance().playButtonSound();
				if (positionSkipCheckBox.isChecked())
					dontShowPosition = true;
				
				SharedPreferences prefs = getSharedPreferences("Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("DONT_SHOW_CAM_POS_PLAY", dontShowPosition);
				editor.commit(); 
				dialog.cancel();				
			}
		});
		AlertDialog alert = builder.create();   	    			
		alert.show();
	}
    
    /**
     * Deletes children depth-first before the directory itself, and stops with false at the first
     * entry that cannot be deleted.
     */
    private static boolean deleteRecursive(File dir) {
        if (dir.isDirectory()) {
        
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        
        return dir.delete();
    }
    
    /**
     * takePicture is asynchronous, so the photo is shown by a delayed showPhotoRunnable instead of
     * here; photoCount counts each request, and the back-press prompt uses it.
     */
    private void takePhoto() {
    	if (camera != null) {
    		camera.takePicture(null, null, mPicture);
    		photoHandler.postDelayed(showPhotoRunnable, photoDelay);
    		photoDelay = 1500; // Set delay for next photos
    		photoCount++;
    	}
    }
    
    
    /**
     * Reopens the camera when showPhotoRunnable or onPause has released it, then attaches a fresh
     * preview view and clears the last photo so the preview is visible.
     */
    private void openPreview() {
    	if (camera == null) {
	   		camera = PlayActivity.openCamera();
	   		
	   	}
   		
    	if (camera != null) {
   			cameraPreview = new CameraPreview(this, camera);
   			cameraContainer.addView(cameraPreview);	
   			pictureTaken = false;
   			if (actualPicture != null) actualPicture.setImageBitmap(null);
    	} else {
    		actualPicture.setImageBitmap(null);
    	}
    	
    }
    
    /**
     * Ends the current round, whether the music timer fired or the player pressed pause. Pending
     * timers are cancelled first so a queued auto start or reset cannot start or end another
     * round.
     */
    private void resetToReady() {
    	if (resetHandler != null) resetHandler.removeCallbacks(resetRunnable);
    	if (autoStartHandler != null) autoStartHandler.removeCallbacks(autoStartRunnable);
    	if (roundHandler != null) roundHandler.removeCallbacks(startRoundRunnable);

    	SoundManager.getInstance().pauseJingle();
    	// A camera that could not be opened, such as one another app holds, leaves the round to the
    	// task button.
    	if (Settings.takePicture && Settings.cameraUsable && camera != null) {
    		// The pause button stays hidden until showPhotoRunnable shows the photo and restores
    		// both buttons.
    		takePhoto();
    		pauseButton.setVisibility(View.INVISIBLE);
    	} else taskButton.setVisibility(View.VISIBLE);
    	
    	pauseButton.setImageResource(R.drawable.play_icon_selector);
    	readyToPlay = true;
    	
    	
    	
    	// With auto start on, the next round starts by itself after autoStartDelay seconds.
    	if (Settings.autoStart) {
 	  		// The auto-start delay is in seconds, so it is converted to milliseconds for
 	  		// postDelayed.
 	  		autoStartHandler.postDelayed(autoStartRunnable, autoStartDelay * 1000);
 	  	}
    }
    
    /**
     * Persists the game number and date so onCreate can continue numbering games later the same
     * day.
     */
    private void saveGameState() {
    	SharedPreferences prefs = getSharedPreferences("Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("GAME_ID", gameId);
    	editor.putString("LAST_PLAYED_DATE", todayDate);
    	editor.commit();
    }
    
    /**
     * Preview is stopped before release, and previewShown is cleared so startRound opens a new
     * preview next round.
     */
    private void releaseCamera(){
	   	if (camera != null){
	   		camera.stopPreview();
	   		previewShown = false;
	   		camera.release();   
	   		camera = null;
	   		
	   		cameraContainer.removeView(cameraPreview);
	   	}
    }
    
    /**
     * Cancels any pending auto start or beep-delayed start so one round cannot be started twice,
     * then schedules the end of the round.
     */
    private void startMusic() {
    	autoStartHandler.removeCallbacks(autoStartRunnable);
    	if (roundHandler != null) roundHandler.removeCallbacks(startRoundRunnable);
    	SoundManager.getInstance().playJingle();	
    	pauseButton.setVisibility(View.VISIBLE);

    	Random r = new Random();
    	// With maxDelay 25 and minDelay 15, nextInt(11) gives 0 to 10, so the music plays 15 to 25
    	// seconds, or 15000 to 25000 ms.
    	long delay = (r.nextInt(maxDelay-minDelay+1) + minDelay) * 1000;
    	
    	resetHandler.postDelayed(resetRunnable, delay);
    }
    
    /**
     * Cancels every round timer and pauses the music without touching the camera; onPause uses it.
     */
    private void stopAll() {
    	SoundManager.getInstance().pauseJingle();
    	resetHandler.removeCallbacks(resetRunnable);
    	autoStartHandler.removeCallbacks(autoStartRunnable);
    	if (roundHandler != null) roundHandler.removeCallbacks(startRoundRunnable);
    	
    }
    
    /**
     * Shows the next task from MusicLibrary. Closing the dialog makes the round ready again and
     * re-arms auto start.
     */
    private void showTaskDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);         			
		
		currentTask = MusicLibrary.getInstance().next();
		
		builder.setMessage(currentTask.getName());
		
		builder.setCancelable(true);
		
		builder.setTitle("Task for you!");
		
		
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
			}
		});
		
		// This listener is replaced in onShow below; only the button's presence matters here.
		builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {  
		@Override  
		          public void onClick(DialogInterface dialog, int which) {  				 
				 //Do nothing
				
				 
		          }          
		      });  
		
		
		
		// Done, back and outside touches all lead here, so this is the single place the next round
		// is made ready.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				SoundManager.getInstance().playButtonSound();
				taskButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.VISIBLE);
			    pauseButton.setImageResource(R.drawable.play_icon_selector);
			    readyToPlay = true;
				if (Settings.autoStart) {
		 	  		autoStartHandler.postDelayed(autoStartRunnable, autoStartDelay * 1000); 
		 	  	}
				dialog.cancel();				
			}
		});
		
		taskDialog = builder.create();
		taskDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {			    
					// Skip shows another task without closing the dialog
					Button mButton = ((AlertDialog)dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);				
					// Replacing the button's own click listener stops the dialog from closing, so
					// Skip only swaps in another task.
					mButton.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						SoundManager.getInstance().playButtonSound();
						currentTask = MusicLibrary.getInstance().next();
						taskDialog.setMessage(currentTask.getName());						
					}
				});
			           
			}
		});
		
		
		taskDialog.show();
  }
    
    {
    // Runnables are built in an instance initializer; the fields they read, such as the buttons
    // and handlers, are looked up only when they run, after onCreate has set them.
    startRoundRunnable = new Runnable() {
		public void run() {
			startRound();
		}
    };

    // Shows the photo saved by the picture callback, choosing the bitmap path on Q and later and
    // the file path before Q, then releases the camera until the next round reopens it.
    showPhotoRunnable = new Runnable() {
		public void run() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && pictureBitmap != null) {
    			showLastPhoto(actualPicture);
    			pictureTaken = true;
    		} else if (! (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && photoFile != null) {
    			showPhotoFile(actualPicture, photoFile.getAbsolutePath());
    			pictureTaken = true;   			
    		}
			
			pauseButton.setVisibility(View.VISIBLE);
    		taskButton.setVisibility(View.VISIBLE);
 			
 			releaseCamera();		
		}
 	 };
 	 
 	resetRunnable = new Runnable() {
 		public void run() {
 			resetToReady();
 		}
 	};
 	
 	 openPreviewRunnable = new Runnable() {
 			public void run() {
 				openPreview();
 			}
 	};
   	 
    // Starts the next round without a tap; when beeping is on, the beep plays and the round starts
    // 2200 ms later.
    autoStartRunnable = new Runnable() {
 		public void run() {
 			taskButton.setVisibility(View.GONE);
 			pauseButton.setVisibility(View.INVISIBLE);
 			
 
 			 if (Settings.playBeep) {
 	 	    	 SoundManager.getInstance().playBeepSound();
 	 	    	 roundHandler.postDelayed(startRoundRunnable, 2200);
 	 	     } else {
 	 	    	startRound();
 	 	     }
 		}
    };
    }
   
    
	/**
	 * Counts the round, starts the music timer and switches the button to its pause image. When a
	 * photo will be taken and no preview is showing, the preview opens 100 ms later through
	 * previewHandler.
	 */
	public void startRound() {
	 roundsStarted++;	
	 startMusic();
 	 pauseButton.setVisibility(View.VISIBLE);
 	 pauseButton.setImageResource(R.drawable.pause_btn_selector);
 	 readyToPlay = false;
 	taskButton.setVisibility(View.GONE);
 	 if (Settings.cameraUsable && Settings.takePicture) {
 		if (!previewShown) {
 			previewHandler.postDelayed(openPreviewRunnable, 100);
 		}
 	 }
	}
	
	

   /**
    * Cancels pending starts before leaving. With photos taken, a dialog that back cannot dismiss
    * asks whether to keep them; otherwise the activity closes at once.
    */
   @Override
	public void onBackPressed() {
		SoundManager.getInstance().playButtonSound();
		if (autoStartHandler != null) autoStartHandler.removeCallbacks(autoStartRunnable);
		if (roundHandler != null) roundHandler.removeCallbacks(startRoundRunnable);

		// Two or more rounds in this game set Settings.rateDialogShown and reset the count.
		if (roundsStarted >= 2) {
			Settings.rateDialogShown = true;
			roundsStarted = 0;
		}
		
		if (photoCount > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				builder.setMessage("Do you want to keep the " + photoCount + " photo(s) taken in this game? You can find them in the folder Pass the Parcel Photos within your Pictures folder according to date and game number.");
			} else builder.setMessage("Do you want to keep the " + photoCount + " photo(s) taken in this game? You can find them in Pictures/Pass the Parcel Photos/"+todayDate+"Game"+gameId);
			builder.setCancelable(false);

			builder.setTitle("Confirmation!");

			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SoundManager.getInstance().playButtonSound();
					PlayActivity.this.finish();
					dialog.cancel();
				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			    public void onClick(DialogInterface dialog,int id) {
			    	SoundManager.getInstance().playButtonSound();
			    	// On Q and later each MediaStore entry is deleted on its own; before Q the
			    	// whole game folder is removed.
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			    		ContentResolver contentResolver = appContext.getContentResolver();
			    		
			    		for (int i = 0; i < capturedUris.size(); i++) {
							contentResolver.delete(capturedUris.get(i), null, null);
						}
			    	} else if (photoDirectory != null && photoDirectory.exists()) deleteRecursive(photoDirectory);
			    	
			    	dialog.cancel();
			    	PlayActivity.this.finish();						    
			    }
			});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// No photo was taken, so the game number is given back; the onPause that follows saves
			// the lowered value, and the next game reuses it.
			gameId--;
			super.onBackPressed();
		}

	}

    @Override
    public void onClick(View v) {
    	SoundManager.getInstance().playButtonSound();
    	switch(v.getId()) {
    		// The same button ends a running round or starts one, depending on readyToPlay.
    		case R.id.pauseButton:
    				if (!readyToPlay) {
    					resetToReady();
    				} else {
    					autoStartHandler.removeCallbacks(autoStartRunnable);
    					if (roundHandler != null) roundHandler.removeCallbacks(startRoundRunnable);

    					startRound();
    				}
    			break;
    			
    		case R.id.taskBtn:
    			    // Cancelled so a round cannot start on its own while the task dialog is open;
    			    // the dialog re-arms it when closed.
    			    if (autoStartHandler != null) autoStartHandler.removeCallbacks(autoStartRunnable);
    		
    			    showTaskDialog();
    			  break;

    	}
    	
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // photoCount is static, so it is reset here for each new game.
        photoCount = 0;
        capturedUris = new ArrayList<Uri>();
        
        SharedPreferences prefs = getSharedPreferences("Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE);
        String maxDelaySetting = prefs.getString("MAX_MUSIC_TIME", "25 seconds");
        String autoStart = prefs.getString("AUTO_START_TIME", "15 seconds");
        Settings.autoStart = prefs.getBoolean("AUTO_START", false);
        Settings.playBeep = prefs.getBoolean("PLAY_BEEP", true);

    	maxDelay = CameraHelper.parseSeconds(maxDelaySetting);
    	autoStartDelay = CameraHelper.parseSeconds(autoStart);
        gameId = prefs.getInt("GAME_ID", 0);
        todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String lastDate = prefs.getString("LAST_PLAYED_DATE", todayDate);

	   	// A saved date other than today restarts numbering: a saved id of 3 from today gives game
	   	// 4, while a saved id from another day gives game 1.
	   	if (!todayDate.equals(lastDate)) {
	   		gameId = 0;
	   	}
	   	
        gameId++;
        
        appContext = getApplicationContext();
        
        previewHandler = new Handler();
        
        // Records whether both camera and storage permissions are held. It is only updated where
        // CameraHelper says runtime permissions apply.
        if (CameraHelper.requiresRuntimePermissions()){
        	boolean hasCamera = CameraHelper.isPermissionGranted(Manifest.permission.CAMERA, this);
        	boolean hasSD = CameraHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
        
        	if (hasCamera && hasSD) Settings.cameraPermissionsGranted = true;
        	else Settings.cameraPermissionsGranted = false;
        }
        
        CameraHelper.prepareCamera(appContext);
        if (Settings.cameraUsable && Settings.takePicture) {
            camera = openCamera();
            // A camera that can't be opened, such as one another app holds, can't be used.
            if (camera == null) Settings.cameraUsable = false;
        }
        // Checked again after the open attempt, so a failed open picks the no-camera layout and no
        // photoHandler is created.
        if (Settings.cameraUsable && Settings.takePicture) {
            setContentView(R.layout.activity_play);
        	photoHandler = new Handler();
        	
           Parameters parameters = camera.getParameters();
           DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	  	  
           Size size = CameraHelper.getOptimalPreviewSize(parameters, displayMetrics.widthPixels, displayMetrics.heightPixels);
        
           previewWidth = size.width;
           previewHeight = size.height;
           
           
       } else setContentView(R.layout.activity_play_no_cam);
        
        MusicLibrary.getInstance().shuffle();
        cameraContainer  =  findViewById(R.id.camera_preview);
        
        actualPicture = findViewById(R.id.actualPicture);
        dontShowCamera = prefs.getBoolean("DONT_SHOW_CAM_PLAY", false);
        dontShowPosition = prefs.getBoolean("DONT_SHOW_CAM_POS_PLAY", false);
        
        pauseButton = findViewById(R.id.pauseButton);
        taskButton = findViewById(R.id.taskBtn);
        pauseButton.setImageResource(R.drawable.play_icon_selector);
        
        taskButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        
        taskButton.setVisibility(View.GONE);
        
        // Alternate between the two game tunes on each game
        int id = prefs.getInt("GAME_MUSIC_ID", 1);
        
        if (id == 1) {
        	SoundManager.getInstance().setMode(2);
        	id = 2;
        } else {
        	SoundManager.getInstance().setMode(1);
        	id = 1;
        }
        
        SharedPreferences.Editor editor = prefs.edit();
   	 	editor.putInt("GAME_MUSIC_ID", id);
   	 	editor.commit();
   	 	
        SoundManager.getInstance().clearResume();
        
        
        resetHandler = new Handler();
        autoStartHandler = new Handler();  
        roundHandler = new Handler();
        
        adView = findViewById(R.id.adView);
	    if (Settings.showAds) {
	    	AdRequest adRequest = new AdRequest.Builder().build();
	    	
	        adView.loadAd(adRequest);
	    } else {
	    	// The ad view stays in the layout as INVISIBLE on the camera layout, but is GONE on
	    	// the other.
	    	if (Settings.cameraUsable && Settings.takePicture) adView.setVisibility(View.INVISIBLE);
	    	else adView.setVisibility(View.GONE);
	    	adView.destroy();
	    }
	    
    }

    /**
     * Cancels every round timer before nulling the handlers, so nothing posted can run on a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
    	resetHandler.removeCallbacks(resetRunnable);
    	autoStartHandler.removeCallbacks(autoStartRunnable);
    	if (roundHandler != null) roundHandler.removeCallbacks(startRoundRunnable);
        roundHandler = null;   	
    	autoStartHandler = null;
        resetHandler = null;
        SoundManager.getInstance().stopJingle();
        if (Settings.showAds) {
            if (adView != null) adView.destroy();
            
        }
        super.onDestroy();
    }

    /**
     * Saves the game, stops the round and music, and drops pending photo and preview steps. The
     * camera is released unless a photo is showing, in which case showPhotoRunnable has already
     * released it.
     */
    @Override
	protected void onPause() {
    	saveGameState();
    	stopAll();
        if (!pictureTaken) releaseCamera();
        if (photoHandler != null) photoHandler.removeCallbacks(showPhotoRunnable);
        // A preview still to open would hold the camera while paused; onResume opens it again.
        previewHandler.removeCallbacks(openPreviewRunnable);

        if (Settings.showAds) {
            if (adView != null) adView.pause();
        }
		super.onPause();
	}

    /**
     * Any round was cancelled in onPause, so the button always comes back in the ready state.
     * Without a photo on screen, the preview is reopened, or the no-camera notice is shown unless
     * suppressed.
     */
    @Override
	protected void onResume() {
    	pauseButton.setImageResource(R.drawable.play_icon_selector);
 	    readyToPlay = true;

 	    if (!pictureTaken) {
	 	    if (Settings.cameraUsable && Settings.takePicture) {
	 	    	openPreview();
	 	    	previewShown = true;
	 			if (!dontShowPosition)
	   				showHintDialog("Put your device in a place where all the game players are visible in the camera preview. When ready, press the play button to start the music.");
		   				
		   	} else if (!dontShowCamera && !Settings.cameraUsable) {
		   			showInfoDialog("Your camera preview is not coming so no picture will be taken when the music stops. To make the camera work, give Camera/Storage permission(s) to this app in your device's settings and restart the app.");
		   	}
 	    }
	    
	    if (Settings.showAds) {
            if (adView != null) adView.resume();
        }
		super.onResume();
	}
    
    @Override 
    protected void onStart() 
    { 
       super.onStart(); 
    } 
}
