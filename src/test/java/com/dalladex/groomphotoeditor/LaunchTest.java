/*
 * Follows the launch path under Robolectric. The launcher intent must name the splash screen.
 * After five simulated seconds, the splash must have started the home screen. Each of the home
 * screen's two buttons must then start its own screen. Every activity reached is drawn to a PNG so
 * the run leaves pictures of the screens.
 */
package com.dalladex.groomphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsSplashThenHomeWhoseButtonsOpenTheirScreens() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalladex.groomphotoeditor");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(splash);

        // The main looper's clock is moved forward 5 seconds so that any delayed work the splash
        // posted has run before its recorded start is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started intents, so the home screen is built by hand from the
        // intent the splash produced.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show(main);

        main.findViewById(R.id.chooseButton).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's check sees only
        // the start that click caused.
        assertEquals(ChooseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.galleryButton).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Needs a laid-out window, because Bitmap.createBitmap rejects a zero width or height; setup()
     * in the test provides that layout. The file is named after the activity's simple class name
     * and replaces any earlier one. The directory path is relative to the working directory.
     */
    private static void show(Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + activity.getClass().getSimpleName());
    }
}
