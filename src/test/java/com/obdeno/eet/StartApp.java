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
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(dir, screen + "-" + activityClass.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + screen + ": " + activityClass.getName() + " \"" + activity.getTitle() + "\" -> " + png);

            intent = shadowOf(activity).getNextStartedActivity();
        }
        eetServer.stop();
    }
}
