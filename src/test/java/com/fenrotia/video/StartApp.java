/*
 * Runs the whole app in one pass as a walk through its screens, for people to look at rather than
 * to assert on.
 */
package com.fenrotia.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenrotia.video.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.ApiServer;

/**
 * The start: runs the API server of stubs/ on 127.0.0.1 (port from -Dport, default 8080) and the app
 * under Robolectric from its launcher, follows the activities it starts, prints each screen's
 * visible texts and writes its PNG under target/screens/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("port", 8080));
        // The server's URL is set as video.api.base before any activity is built, so it is already
        // in place when the app starts.
        System.setProperty("video.api.base", server.baseUrl());
        try {
            File dir = new File("target/screens");
            dir.mkdirs();
            Activity activity = Robolectric.buildActivity(WelcomeActivity.class,
                    new Intent(Intent.ACTION_MAIN)).setup().get();
            // The walk ends when the current screen starts no activity with a component. Screens
            // are numbered from 1, so the third screen, if it is SettingActivity, is written as
            // "03_SettingActivity.png".
            for (int n = 1; activity != null; n++) {
                // Queued work runs before the screen is read, so texts and the picture show the
                // settled screen.
                AppTestBase.idleFor(1500);
                AppTestBase.settle(1000);
                View root = activity.getWindow().getDecorView();
                String name = String.format("%02d_%s", n, activity.getClass().getSimpleName());
                System.out.println("=== " + name + " ===");
                System.out.print(AppTestBase.texts(root));
                // Bitmap.createBitmap throws on a width or height of 0, which a view that was
                // never laid out reports. The size is therefore at least 1 by 1.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()),
                        Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // Only the next activity started by the current screen is followed. An intent with
                // no component ends the walk.
                Intent next = shadowOf(activity).getNextStartedActivity();
                activity = null;
                if (next != null && next.getComponent() != null) {
                    activity = (Activity) Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                }
            }
        } finally {
            // The server is stopped even when a screen throws, so the port is freed for the next
            // run.
            server.stop();
        }
    }
}
