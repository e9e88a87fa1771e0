/*
 * Shows the splash layout for about two seconds, then opens MenuActivity and finishes. On creation
 * it sets the shared Settings flags for the festive season and for ads, using the current month
 * and a saved preference, and it starts the ad SDK. A background thread sleeps and then sends an
 * empty message to the handler. The handler's callback runs on the main thread and switches to the
 * menu unless the activity is already finishing.
 */
package com.brivetec.obsidiansoft.passtheparcel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import com.brivetec.obsidiansoft.passthecushion.R;
import com.brivetec.obsidiansoft.passtheparcel.utils.Settings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Calendar;

public class Splash extends Activity {

    Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);

        // Only the SHOW_ADS flag is read from this preference file here, and it defaults to true
        // when it was never stored.
        SharedPreferences settings = getSharedPreferences("Pass_the_Cusion_Saved_Game79", Context.MODE_PRIVATE);

        // Check if it is festive season (December or January)
        try {
            // The "MM" pattern gives a zero-padded month, so January compares as "01" and not "1".
            String month = (String) DateFormat.format("MM", Calendar.getInstance().getTime());
            if (month.equals("12") || month.equals("01")) {
                Settings.festiveSeason = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Settings.showAds = (settings.getBoolean("SHOW_ADS", true));


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // Gets called after the AdMob SDK initializes.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The handler field is assigned just after start() returns, and the two-second sleep
        // normally leaves time for that. If the handler were still null, the NullPointerException
        // is caught, no message is sent and the menu is never opened.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (Exception e) {
                }
                try {
                    Message m = handler.obtainMessage();
                    handler.sendMessage(m);
                } catch (NullPointerException nullPointerException) {
                }
            }
        }.start();


        // Initialise the handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // If the activity has finished by the time this message arrives, we don't
                // need to do anything at all.
                if (!isFinishing()) {
                    Intent intent = new Intent(Splash.this, MenuActivity.class);
                    startActivity(intent);

                    Splash.this.finish();
                }
            }

        };
    }

}
