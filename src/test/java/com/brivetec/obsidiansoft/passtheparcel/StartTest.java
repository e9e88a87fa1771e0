/*
 * Launches Splash and polls it until it starts another activity, checking that activity is
 * MenuActivity and that the splash is finishing. It then builds the menu from that same intent and
 * checks that its play and settings buttons open visible screens.
 */
package com.brivetec.obsidiansoft.passtheparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivetec.obsidiansoft.passthecushion.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void splashOpensTheMenuWhoseButtonsOpenPlayAndSettings() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = null;
        // Polls up to 50 times at 100 ms, about five seconds, idling between checks so the
        // splash's delayed start can run.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        assertTrue(open(menu, R.id.playBtn, PlayActivity.class).get().findViewById(R.id.pauseButton).isShown());
        assertTrue(open(menu, R.id.settingsBtn, SettingsActivity.class).get().findViewById(R.id.taskListView).isShown());
    }
}
