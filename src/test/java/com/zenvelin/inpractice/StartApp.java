/*
 * Launches LoginActivity under Robolectric against the server that Host starts, waits for the
 * login form, draws the window into a bitmap and writes it as a PNG. Host keeps shared state, so
 * it is started first and always stopped in the finally block.
 */
package com.zenvelin.inpractice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenvelin.android.inpractice.rheumatology.R;
import com.zenvelin.inpractice.activities.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test (README): the stand-in, then the launcher activity in Robolectric;
 * the screen is saved as target/screens/start.png and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        try {
            // setup() takes the activity through create, start and resume, so its first screen is
            // attached before the texts are printed.
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            System.out.println("Started: " + Host.texts(activity.getWindow().getDecorView()));
            // The splash comes first, so the login button's presence marks the form that replaces
            // it.
            Host.await(() -> activity.findViewById(R.id.loginButton) != null);
            Host.settle(300);
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode lets
            // draw produce real pixels instead of a blank image.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screens/start.png");
            // mkdirs creates target/screens on a first run; otherwise the stream below could not
            // open the file.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as " + file + ": " + Host.texts(screen));
        } finally {
            // Stopping in finally tears down the Host state even when the wait or the drawing
            // throws.
            Host.stop();
        }
    }
}
