/*
 * Walks the app from StartActivity under Robolectric and saves a picture of each screen. An
 * EetStandInServer starts first, and its URL is published as the eet.url system property before
 * any activity is built. Each next activity is built from the intent the previous one started. A
 * screen that starts nothing is clicked through its next button until it starts another screen or
 * has no such button. The walk stops after ten screens or when nothing more is started.
 */
package com.obdeno.eet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obdeno.eet.stub.EetStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: launches StartActivity, follows every activity that a screen starts,
 * writes a PNG of each screen to target/screens and prints its class and title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        EetStandInServer eetServer = new EetStandInServer(0);
        System.setProperty("eet.url", eetServer.getUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.obdeno.eet", StartActivity.class.getName());
        // The cap of ten ends the walk even if screens keep starting one another.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            snap(activity, new File(dir, screen + "-" + activityClass.getSimpleName() + ".png"));

            intent = shadowOf(activity).getNextStartedActivity();
            // The first-run wizard goes on with its button until it opens the next screen.
            for (int step = 2; intent == null && activity.findViewById(R.id.next) != null; step++) {
                activity.findViewById(R.id.next).performClick();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    // Steps are numbered from 2 because the screen's first picture has no step: a
                    // screen 2 of class Wizard that stays put for two clicks and moves on at the
                    // third gives 2-Wizard.png, 2-2-Wizard.png and 2-3-Wizard.png.
                    snap(activity, new File(dir, screen + "-" + step + "-" + activityClass.getSimpleName() + ".png"));
                }
            }
        }
        eetServer.stop();
    }

    private static void snap(Activity activity, File png) throws Exception {
        // Screens load in AsyncTasks on background threads; give them time to finish.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of idling and 50 ms sleeps give each screen about one second.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing into it captures the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\" -> " + png);
    }
}
