package com.brivetec.obsidiansoft.passtheparcel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivetec.obsidiansoft.passthecushion.R;
import com.brivetec.obsidiansoft.passtheparcel.utils.CameraHelper;
import com.brivetec.obsidiansoft.passtheparcel.utils.MusicLibrary;
import com.brivetec.obsidiansoft.passtheparcel.utils.Settings;
import com.brivetec.obsidiansoft.passtheparcel.utils.SoundManager;
import com.brivetec.obsidiansoft.passtheparcel.utils.Track;
import com.brivetec.obsidiansoft.passtheparcel.utils.TrackAdapter;
import com.brivetec.obsidiansoft.passtheparcel.tasks.Task;
import com.brivetec.obsidiansoft.passtheparcel.tasks.TaskDatabase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private Typeface typeface;
	private ListView taskListView;
    private ImageView addTaskButton;

	//EDIT TEXT
	private EditText taskText;
	private Spinner musicSpinner;
	private Spinner maxTimeSpinner;
	private Spinner autoStartTimeSpinner;
	private TextView autoTimeLabel;

	//CAMERA
	private ImageView cameraCheckBox;
	private LinearLayout cameraLayout;

	//labels
	private TextView musicLabel;
	private TextView taskLabel;
	private TextView timeLabel;

	//radio buttons
	private RadioButton backCameraButton;
	private RadioButton frontCameraButton;
	private RadioGroup cameraTypeGroup;

	//checkbox
	private ImageView autoStartCheckBox;
	private ImageView beepCheckBox;
    private CheckBox cameraSkipCheckBox;

	//ArrayList
    ArrayList<Task> tasks;
    private List<Track> musicTracks;
    private List<String> timeOptions;
	private TrackAdapter taskAdapter;

    //DATABASE
    private TaskDatabase taskDb;

	//PERMISSIONS
	private boolean canReadMusic = true;

	//TEXT SIZES
	private int textSize = 15;
	private int labelTextSize = 18;
	private int itemTextSize = 15;
	private int radioTextSize = 15;

    //PERMISSIONS DIALOG BOX
    // flags set when the user checked 'do not show this dialog again'
    private boolean noShowCameraDialog = false;
    private boolean noShowMusicDialog = false;
    private CheckBox musicSkipCheckBox;

	/*
	 * shows dialog to the user when they press on music button.
	 * this is only shown if the Read External Storage permission has not been given
	 * this is only shown if the user has not previously checked 'do not show this dialog again' checkbox
	 */
    private void showMusicPermissionDialog(){
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setMessage("You can't choose your own music as you haven't given Storage permission to this app." +
                " Please go to your device's settings. Go to Apps/Applications." +
                " Choose \"Pass the Parcel!\" app and give storage permission to it.");
        LayoutInflater inflater=LayoutInflater.from(this);
        //inflates the 'do not show again' checkbox layout
        View checkboxLayout=inflater.inflate(R.layout.checkbox,null);
        musicSkipCheckBox=checkboxLayout.findViewById(R.id.skip);
        alert.setView(checkboxLayout);
        alert.setTitle("Important!");
        alert.setCancelable(true);
        //when ok button is pressed - closes the dialog
        alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){


                // Cancelling here also triggers the cancel listener below, so the button sound and
                // the preference save happen for both OK and a back or outside-touch dismissal.
                dialog.cancel();
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.getInstance().playButtonSound();
                // if check box was checked, then don't show this dialog again
                if(musicSkipCheckBox.isChecked()){
                    noShowMusicDialog = true;
                }

                SharedPreferences.Editor saveData = getSharedPreferences(
                        "Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE).edit();
                saveData.putBoolean("NO_SHOW_MUSIC_DIALOG", noShowMusicDialog);
                saveData.commit();
                dialog.cancel();
            }
        });

        AlertDialog ad=alert.create();
        ad.show();
    }

	/*
	 * shows dialog to the user when they press on camera button.
	 * this is only shown if the Camera/Storage permission(s) have not been given
	 * this is only shown if the user has not previously checked 'do not show this dialog again' checkbox
	 */
    private void showCameraPermissionDialog(){
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setMessage("You can't use the camera as you haven't given Camera/Storage permission(s) to this app." +
                " Please go to your device's settings. Go to Apps/Applications." +
                " Choose \"Pass the Parcel!\" app and give both storage and camera permissions to it.");
        LayoutInflater inflater=LayoutInflater.from(this);
        //inflates the 'do not show again' checkbox layout
        View checkboxLayout=inflater.inflate(R.layout.checkbox,null);
        cameraSkipCheckBox=checkboxLayout.findViewById(R.id.skip);
        alert.setView(checkboxLayout);
        alert.setTitle("Important!");
        alert.setCancelable(true);
        //when ok button is pressed - closes the dialog
        alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){


                dialog.cancel();
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.getInstance().playButtonSound();
                // if check box was checked, then don't show this dialog again
                if(cameraSkipCheckBox.isChecked()){
                    noShowCameraDialog = true;
                }

                SharedPreferences.Editor saveData = getSharedPreferences(
                        "Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE).edit();
                saveData.putBoolean("NO_SHOW_CAM", noShowCameraDialog);
                saveData.commit();
                dialog.cancel();
            }
        });

        AlertDialog ad=alert.create();
        ad.show();
    }

	/*
	 * configures the various text sizes using the screen density and screen layout size
	 */
	private void configureTextSizes(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int density = dm.densityDpi;
		//low density screen
		if(density==DisplayMetrics.DENSITY_LOW)
		{
			textSize = 10;
			labelTextSize = 12;
			itemTextSize = 14;
			radioTextSize = 14;
		}
		//small screen
		else if(
				(getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			textSize = 13;
			labelTextSize = 17;
			itemTextSize = 15;
			radioTextSize = 15;
		}
		//normal screen sizes
		else if((getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			if(density<=DisplayMetrics.DENSITY_HIGH){
				textSize = 12;
				labelTextSize = 15;
				itemTextSize = 13;
				radioTextSize = 12;
			}
			else if(density>DisplayMetrics.DENSITY_HIGH
					&& density < DisplayMetrics.DENSITY_XHIGH){
				textSize = 13;
				labelTextSize = 16;
				itemTextSize = 16;
				radioTextSize = 13;
			}
			else{
				textSize = 15;
				labelTextSize = 17;
				itemTextSize = 18;
				radioTextSize = 15;
			}

		}
		//large screen sizes
		else if((getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK)==
                Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			// The largest sizes apply only to these exact densities. Every other density on a
			// large screen uses the next set.
			if(density == DisplayMetrics.DENSITY_XHIGH
					|| density == DisplayMetrics.DENSITY_XXHIGH
					|| density == DisplayMetrics.DENSITY_XXXHIGH)
			{
				textSize = 26;
				labelTextSize = 30;
				itemTextSize = 28;
				radioTextSize = 28;
			}
            else {
                //all other large sizes
                textSize = 23;
                labelTextSize = 25;
                itemTextSize = 23;
                radioTextSize = 23;
            }

		}
        //extra large screen sizes
		else if((getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK)==
                Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			if(density == DisplayMetrics.DENSITY_XHIGH
					|| density == DisplayMetrics.DENSITY_XXHIGH
					|| density == DisplayMetrics.DENSITY_XXXHIGH)
			{
				textSize = 32;
				labelTextSize = 40;
				itemTextSize = 37;
				radioTextSize = 37;

			}
            else {
                //all other x-large sizes
                textSize = 29;
                labelTextSize = 35;
                itemTextSize = 32;
                radioTextSize = 32;
            }

		}

	}

	/*
	 * displays a dialog to tell user that they should enter a task before pressing the + button
	 */
	private void showEmptyTaskDialog(){
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setTitle("Important!");
		alert.setMessage("Please enter a task before pressing the + button.");
		alert.setCancelable(true);
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){


				dialog.cancel();
			}
		});

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
			public void onCancel(DialogInterface dialog) {
			SoundManager.getInstance().playButtonSound();
				dialog.cancel();

			}
		});

		AlertDialog ad=alert.create();
		ad.show();
	}

    /*
     * adds a task that was entered into the task_text box
     * refresh the task list view so it prints out the new tasks
     */
	private void addTask(){
		String text = taskText.getText().toString();
		// Only empty text is refused. Text made only of spaces has length at least 1 and is saved
		// as a task.
		if(text.equals("") || text.length()<1){
			showEmptyTaskDialog();
			return;
		}
        //add task to the database
		Task newTask = new Task(taskText.getText().toString());
		taskDb.insertTask(newTask);
		//add the new task to the core task list order
        if(newTask.getId()!=-1){
            // The task is added to MusicLibrary's queue, which is what the list adapter was given
            // in onCreate. The adapter is then told to redraw.
            MusicLibrary.getInstance().getQueue().add(newTask);
            //update the listview with a list of all the tasks
            taskAdapter.notifyDataSetChanged();
            //remove the text from the editText box
            taskText.setText("");
        }
	}

    /**
     * Plays the button sound and goes back.
     */
    @Override
    public void onBackPressed() {
        SoundManager.getInstance().playButtonSound();
        super.onBackPressed();
    }

    /**
     * Saves the user's changed settings.
     */
    private void saveSettings(){
        // All screens share this preferences file and its key names. onCreate reads the same keys
        // back.
        SharedPreferences saveData = getSharedPreferences(
                "Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveData.edit();

        // auto start
        editor.putBoolean("AUTO_START", Settings.autoStart);

        // play beep sound
        editor.putBoolean("PLAY_BEEP", Settings.playBeep);

        // Settings.cameraPermissionsGranted is true only when the camera and write-storage
        // permissions were both granted, or none are needed at runtime. Otherwise TAKE_PIC is left unwritten and keeps
        // its earlier saved value.
        if(Settings.cameraPermissionsGranted) {
            // take picture (only saved when the camera permissions are granted)
            editor.putBoolean("TAKE_PIC", Settings.takePicture);
        }

        // use default music
        editor.putBoolean("USE_DEFAULT_MUSIC", SoundManager.getInstance().defaultJingle);

        // save music id and music path if default music is not used
        Spinner musicList = findViewById(R.id.musicList);
        Track selection = (Track)musicList.getSelectedItem();
        SoundManager.getInstance().currentTrack = selection;
        // The default entry is recognised by its title, not its id. Any selected track titled
        // "Default Music" is saved as MUSIC_ID -1 with an empty URI, even though the built-in
        // entry has id 0.
        if(selection.getTitle().equals("Default Music")){
            SoundManager.getInstance().defaultJingle = true;
            editor.putLong("MUSIC_ID", -1);
            editor.putString("MUSIC_URI", "");

        }else{
            editor.putLong("MUSIC_ID", SoundManager.getInstance().currentTrack.getId());
            editor.putString("MUSIC_URI", SoundManager.getInstance().currentTrack.getUri().toString());

            SoundManager.getInstance().defaultJingle = false;
        }
        // This write for the same key replaces the one above, so the stored value follows the
        // spinner selection.
        editor.putBoolean("USE_DEFAULT_MUSIC", SoundManager.getInstance().defaultJingle);

        // maximum music time
        String maxT = (String)maxTimeSpinner.getSelectedItem();
        editor.putString("MAX_MUSIC_TIME", maxT);

        // auto start music time
        String autoT = (String)autoStartTimeSpinner.getSelectedItem();
        editor.putString("AUTO_START_TIME", autoT);

        // select which camera will be used
        if(cameraTypeGroup.getCheckedRadioButtonId() != R.id.frontCamera)
        {
            editor.putBoolean("BACK_CAMERA", true);
            Settings.backCamera = true;
        }
        else
        {
            editor.putBoolean("BACK_CAMERA", false);
            Settings.backCamera = false;
        }


        editor.commit();
    }

    /**
     * Deletes from the database each task listed in removedTasks, which the task adapter was given
     * in onCreate.
     */
    private void deleteRemovedTasks(){
        for(int i=0;
            i<removedTasks.size();
            i++)
        {
            taskDb.deleteTask(removedTasks.get(i));
        }
    }


    /*
     * listens for when the checkbox button is pressed
     */
	@Override
	public void onClick(View v) {
        SoundManager.getInstance().playButtonSound();
		// Only these views change state; any other view id only plays the sound.
		switch(v.getId()){
		case R.id.addTaskBtn:
			addTask();
			break;
		case R.id.cameraChkBox:
			// The camera buttons are enabled only while taking pictures is on.
			if(Settings.takePicture){
                Settings.takePicture = false;
				cameraCheckBox.setImageResource(R.drawable.settings_camera_off);
				backCameraButton.setEnabled(false);
				frontCameraButton.setEnabled(false);
			}else{
                Settings.takePicture = true;
				cameraCheckBox.setImageResource(R.drawable.settings_camera_on);
				backCameraButton.setEnabled(true);
				frontCameraButton.setEnabled(true);
			}
			break;
		case R.id.autoStMusicChkBox:
			if(Settings.autoStart){
                Settings.autoStart = false;
				autoStartCheckBox.setImageResource(R.drawable.settings_auto_off);
				autoStartTimeSpinner.setEnabled(false);
                beepCheckBox.setEnabled(false);
			}else{
                Settings.autoStart = true;
				autoStartCheckBox.setImageResource(R.drawable.settings_auto_on);
				autoStartTimeSpinner.setEnabled(true);
                beepCheckBox.setEnabled(true);

			}
			break;
        case R.id.beepChkBox:
            if(Settings.playBeep){
                Settings.playBeep = false;
                beepCheckBox.setImageResource(R.drawable.settings_beep_off);
            }else{
                Settings.playBeep = true;
                beepCheckBox.setImageResource(R.drawable.settings_beep_on);
            }
            break;
		}

	}

    private ArrayList<Task> removedTasks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

        //DEFINE ADS
        adView = findViewById(R.id.adView);
        // When ads are off the view is hidden and destroyed at once. onPause, onResume and
        // onDestroy check the same flag so a destroyed view is never touched again.
        if(Settings.showAds){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }else{
            adView.setVisibility(View.GONE);
            adView.destroy();
        }

		//DEFINE LABELS
        configureTextSizes();
		autoTimeLabel = findViewById(R.id.autoTimeLbl);
		autoTimeLabel.setTextSize(labelTextSize);
		autoStartTimeSpinner = findViewById(R.id.autoTime);

		taskLabel = findViewById(R.id.taskLbl);
		taskLabel.setTextSize(labelTextSize);
		musicLabel = findViewById(R.id.musicLbl);
		musicLabel.setTextSize(labelTextSize);
		timeLabel = findViewById(R.id.timeLbl);
		timeLabel.setTextSize(labelTextSize);
		maxTimeSpinner = findViewById(R.id.timeList);
		cameraLayout = findViewById(R.id.cameraLayout);

        //LOAD SETTINGS DATA FROM PREVIOUS SAVE FILE
        SharedPreferences sharedPref = getSharedPreferences("Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE);
        noShowMusicDialog = sharedPref.getBoolean("NO_SHOW_MUSIC_DIALOG", false);
        noShowCameraDialog = sharedPref.getBoolean("NO_SHOW_CAM", false);

        // Loaded before the checkbox images and enabled states below are set from these values.
        Settings.autoStart = sharedPref.getBoolean("AUTO_START", false);
        Settings.playBeep = sharedPref.getBoolean("PLAY_BEEP", true);

		//DEFINE CHECKBOXES
        cameraCheckBox = findViewById(R.id.cameraChkBox);
		cameraCheckBox.setOnClickListener(this);
		autoStartCheckBox = findViewById(R.id.autoStMusicChkBox);
        beepCheckBox = findViewById(R.id.beepChkBox);
        beepCheckBox.setOnClickListener(this);
		autoStartCheckBox.setOnClickListener(this);

        // SET AUTO START CHECKBOX
        //check if auto start is on or not
        if(Settings.autoStart)
            autoStartCheckBox.setImageResource(R.drawable.settings_auto_on);
        else
            autoStartCheckBox.setImageResource(R.drawable.settings_auto_off);

        //Check if beep is set to be played or not
        if(Settings.playBeep)
            beepCheckBox.setImageResource(R.drawable.settings_beep_on);
        else
            beepCheckBox.setImageResource(R.drawable.settings_beep_off);

		// Time spinner and beep checkbox are usable only while auto start is on. onClick keeps
		// this rule when auto start is toggled.
		if(Settings.autoStart){
			autoStartTimeSpinner.setEnabled(true);
            beepCheckBox.setEnabled(true);
		}else{
			autoStartTimeSpinner.setEnabled(false);
            beepCheckBox.setEnabled(false);
		}

		//DEFINE TYPEFACE FONT
		typeface = Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");
		taskLabel.setTypeface(typeface);
		musicLabel.setTypeface(typeface);
		timeLabel.setTypeface(typeface);
		autoTimeLabel.setTypeface(typeface);

		//DEFINE RADIO BUTTONS
		cameraTypeGroup = findViewById(R.id.cameraType);
		backCameraButton = findViewById(R.id.backCamera);
		frontCameraButton = findViewById(R.id.frontCamera);
		// The camera radio buttons also route to onClick, where they only play the button sound.
		// The chosen camera is read from the group when settings are saved.
		backCameraButton.setOnClickListener(this);
		frontCameraButton.setOnClickListener(this);
		backCameraButton.setTextSize(radioTextSize);
		frontCameraButton.setTextSize(radioTextSize);
		backCameraButton.setTypeface(typeface);
		frontCameraButton.setTypeface(typeface);
		// SET TAKE PICTURE CHECKBOX
		if(Settings.takePicture){
			cameraCheckBox.setImageResource(R.drawable.settings_camera_on);
			backCameraButton.setEnabled(true);
			frontCameraButton.setEnabled(true);
		}else{
			cameraCheckBox.setImageResource(R.drawable.settings_camera_off);
			backCameraButton.setEnabled(false);
			frontCameraButton.setEnabled(false);
		}


		//DEFINE LISTVIEW
		taskListView = findViewById(R.id.taskListView);

		//DEFINE EDITTEXT
		taskText = findViewById(R.id.taskTxt);
		taskText.setTypeface(typeface);
		taskText.setText("");
		taskText.setTextSize(textSize);

		//DEFINE BUTTON
		addTaskButton = findViewById(R.id.addTaskBtn);
		addTaskButton.setOnClickListener(this);

        //DATABASE (for tasks)
        taskDb = new TaskDatabase(getApplicationContext());

        // If runtime permissions need to be requested, then a check for camera and storage permissions are done below
        if(CameraHelper.requiresRuntimePermissions()){
            boolean cameraPermission = CameraHelper.isPermissionGranted(Manifest.permission.CAMERA, this);
            boolean storagePermission = CameraHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);

            // CHECK IF CAMERA PERMISSION WAS GIVEN
            if(!cameraPermission || !storagePermission){
                Settings.cameraPermissionsGranted = false;
            }else{
                Settings.cameraPermissionsGranted = true;
            }
        }else{
            Settings.cameraPermissionsGranted = true;
        }
        CameraHelper.prepareCamera(getApplicationContext());

        // If the camera can't be used, the camera option is disabled and touching it
        // shows the dialog box, unless the user has already checked the checkbox.
        if(!Settings.cameraUsable){
            // Without a usable camera the camera option is forced off and the checkbox made unclickable.
            // The touch listener below then decides what a tap does.
            cameraCheckBox.setImageResource(R.drawable.settings_camera_off);
            cameraCheckBox.setClickable(false);
            Settings.takePicture = false;
            backCameraButton.setEnabled(false);
            frontCameraButton.setEnabled(false);

            cameraCheckBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // check if an actual button was released
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        // requires runtime permissions managing and dialog hasn't been shown to user previously
                        if(CameraHelper.requiresRuntimePermissions() && !noShowCameraDialog){
                            showCameraPermissionDialog();
                        }

                    }
                    // Returning true consumes every touch, so onClick never runs for this view and
                    // the option cannot be turned back on here.
                    return true;
                }
            });
        }else{
            int idFront = CameraHelper.getFrontCameraId(getApplicationContext());
            int idBack = CameraHelper.getBackCameraId(getApplicationContext());
            // With both cameras present the user may choose.
            if(idFront > -1 && idBack > -1)
            {

                // if taking pictures is turned on, then enable relevant buttons
                if(Settings.takePicture)
                {
                    backCameraButton.setEnabled(true);
                    frontCameraButton.setEnabled(true);

                    if(Settings.backCamera){
                        backCameraButton.setChecked(true);
                    }else {
                        frontCameraButton.setChecked(true);
                    }
                }
            }
            else if(idFront > -1)
            {
                // Only a front camera exists, so the choice is fixed to front and both buttons are
                // disabled.
                backCameraButton.setEnabled(false);
                frontCameraButton.setEnabled(false);
                frontCameraButton.setChecked(true);
                Settings.backCamera = false;
            }
            else
            {
                // Reached when only a back camera is found and also when neither id is above -1.
                // In both cases the choice is fixed to back.
                backCameraButton.setEnabled(false);
                frontCameraButton.setEnabled(false);
                backCameraButton.setChecked(true);
                Settings.backCamera = true;
            }
        }



		//gets the order and size of the list of tasks
        tasks = MusicLibrary.getInstance().getQueue();
        // Handed to the adapter so tasks removed from the list can be deleted from the database on
        // pause.
        removedTasks = new ArrayList<Task>();


		//set adapter to display the list of tasks the user adds
		taskAdapter = new TrackAdapter(tasks,getApplicationContext(), typeface, removedTasks, itemTextSize);
		taskListView.setAdapter(taskAdapter);

		//POPULATE MAX TIME ARRAY
		timeOptions = new ArrayList<String>();
		// Builds 10 options from 15 to 60 seconds in steps of 5. Both time spinners share this
		// list.
		int time = 15;
		String addText;
		while(time<65){
			addText = time + " seconds";
			timeOptions.add(addText);
			time +=5;
		}
		//fill array with every maximum time user can choose
		ArrayAdapter<String> musicTimeAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner,timeOptions){
	        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		        View listItem = super.getDropDownView(position, cnvtView, prnt);
		        TextView txtView = (TextView)listItem;
		        txtView.setTypeface(typeface);
		        txtView.setTextSize(textSize);
                txtView.setBackgroundColor(Color.parseColor("#ffffff"));
                txtView.setTextColor(Color.parseColor("#006377"));

		        return listItem;
		   }

	        public View getView(int pos, View cnvtView, ViewGroup prnt) {
		        View listItem = super.getView(pos, cnvtView, prnt);
		        TextView txtView = (TextView)listItem;
		        txtView.setTextSize(textSize);
		        txtView.setTypeface(typeface);
		        return listItem;
		   }
	};



		musicTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maxTimeSpinner.setAdapter(musicTimeAdapter);
		// Max time is stored as its display text, so a saved string that matches no entry leaves
		// the spinner at its first option. The default here is "25 seconds".
		String maxTimeStr = sharedPref.getString("MAX_MUSIC_TIME", "25 seconds");
		for(int i=0;i<musicTimeAdapter.getCount();i++){
			String maxT = musicTimeAdapter.getItem(i);
			if(maxT.equals(maxTimeStr)){
				maxTimeSpinner.setSelection(i);
			}
		}

		//POPULATE AUTO START TIME ARRAY
		ArrayAdapter<String> autoStartTimeAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner,timeOptions){
	        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		        View listItem = super.getDropDownView(position, cnvtView, prnt);
		        TextView txtView = (TextView)listItem;
		        txtView.setTypeface(typeface);
		        txtView.setTextSize(textSize);
                txtView.setBackgroundColor(Color.parseColor("#ffffff"));
                txtView.setTextColor(Color.parseColor("#006377"));
		        return listItem;
		   }

	        public View getView(int pos, View cnvtView, ViewGroup prnt) {
		        View listItem = super.getView(pos, cnvtView, prnt);
		        TextView txtView = (TextView)listItem;
		        txtView.setTextSize(textSize);
		        txtView.setTypeface(typeface);
		        return listItem;
		   }
		};

		autoStartTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		autoStartTimeSpinner.setAdapter(autoStartTimeAdapter);
        // Same exact-text matching as the max time, with "15 seconds" as the default.
        String autoTimeStr = sharedPref.getString("AUTO_START_TIME", "15 seconds");
		for(int i=0;i<autoStartTimeAdapter.getCount();i++){
			String autoT = autoStartTimeAdapter.getItem(i);
			if(autoT.equals(autoTimeStr)){
				autoStartTimeSpinner.setSelection(i);
			}
		}

        musicTracks = MusicLibrary.getInstance().getTrackList();
		// the user's music can only be listed with the read storage permission
        if(CameraHelper.requiresRuntimePermissions()){
            canReadMusic = CameraHelper.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, this);
        }else{
            canReadMusic = true;
        }

        // HOWEVER, if the user has not given the read storage permission, then it is set with the default music
        if(musicTracks==null
                || !canReadMusic){
            musicTracks = new ArrayList<Track>();
            Track musicZero = new Track();
            musicZero.setId(0);
            musicZero.setTitle("Default Music");
            musicZero.setArtist("");
            musicTracks.add(musicZero);
        }

		//define the music spinner options
	    musicSpinner = findViewById(R.id.musicList);
        ArrayAdapter<Track> musicAdapter = null;
        // Always true after the default list above, so the adapter is set before the selection
        // code below uses it.
        if(musicTracks!=null
                && musicTracks.size()!=0){
            musicAdapter = new ArrayAdapter<Track>(getApplicationContext(),R.layout.spinner,musicTracks){

                public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
                    View listItem = super.getDropDownView(position, cnvtView, prnt);
                    TextView txtView = (TextView)listItem;
                    txtView.setTypeface(typeface);
                    txtView.setBackgroundColor(Color.parseColor("#ffffff"));
                    txtView.setTextColor(Color.parseColor("#006377"));
                    txtView.setTextSize(textSize);
                    return listItem;
               }

                public View getView(int pos, View cnvtView, ViewGroup prnt) {
                    View listItem = super.getView(pos, cnvtView, prnt);
                    TextView txtView = (TextView)listItem;
                    txtView.setTypeface(typeface);
                    txtView.setTextSize(textSize);
                    return listItem;
               }
            };

            musicAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            musicSpinner.setAdapter(musicAdapter);
        }

		//set music spinner
        // if the user did not give music permissions, then the default music is set by default
		if(!canReadMusic){
			musicSpinner.setSelection(0);
            musicSpinner.setClickable(false);

            // Returning true swallows every touch so the spinner never opens. A release shows the
            // permission dialog unless the user opted out.
            musicSpinner.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_UP) {
                    // Check if we need to display our OptionsDialog:
                    if (CameraHelper.requiresRuntimePermissions() && musicTracks.size() == 1 && !canReadMusic) {
                                if(!noShowMusicDialog)
                                    showMusicPermissionDialog();
                            }
                        }

                    return true;
                }
            });
		}
		else{
            // get the current song (if it exists)
            if(SoundManager.getInstance().currentTrack.getId() != -1)
            {
                Track curTrack = SoundManager.getInstance().currentTrack;


                for(int i=0; i < musicAdapter.getCount(); i++)
                {
                    Track iterTrack = musicAdapter.getItem(i);

                    // found the song
                    if(curTrack.getId() == iterTrack.getId())
                    {
                        musicSpinner.setSelection(i);
                        // This return leaves onCreate itself, not just the loop, so any setup
                        // added after this block is skipped whenever the saved track is found or
                        // missing.
                        return;
                    }
                }
                // song not found: leave the selection as it is
                return;
            }

			musicSpinner.setSelection(0);
		}
	}

    private AdView adView;

    @Override
    protected void onDestroy(){
        if(Settings.showAds
                && adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
	@Override
	protected void onPause(){
		//save settings
		saveSettings();
		//remove tasks that were deleted
		deleteRemovedTasks();

        //MUSIC
        SoundManager.getInstance().pauseMusic();

        if(Settings.showAds
                && adView != null) {
            adView.pause();
        }

		super.onPause();
	}
	@Override
	protected void onResume() {
        //MUSIC
        SoundManager.getInstance().playMusic();



        if(Settings.showAds
                && adView != null) {
            adView.resume();
        }
        super.onResume();
	}
}
