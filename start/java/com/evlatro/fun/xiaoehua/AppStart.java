/*
 * Walks the app from SplashActivity along the screens it opens by itself, at most ten, under
 * Robolectric with native graphics on a 360×640 dp xhdpi screen. For each screen it idles the main
 * looper until that screen starts another activity, then prints the visible texts and saves a PNG
 * of the decor view. The intent that was started becomes the next screen's intent. The walk stops
 * when a screen starts nothing within the wait, or starts an intent without a component.
 */
package com.evlatro.fun.xiaoehua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.view.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the backend stand-in, opens the launcher under Robolectric
 * and follows each screen that the app opens by itself, printing its visible texts and writing
 * a screenshot of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        Class<? extends Activity> next = SplashActivity.class;
        // The step limit ends the walk even if the screens keep opening one another.
        for (int step = 1; next != null && step <= 10; step++) {
            Activity activity = Robolectric.buildActivity(next, intent).setup().get();
            Intent started = null;
            // Up to 100 rounds of idling with 30 ms pauses (about 3 s) give work from other
            // threads time to post back; a finishing screen is polled without pausing.
            for (int i = 0; i < 100 && started == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(activity).getNextStartedActivity();
                if (started == null && !activity.isFinishing()) {
                    Thread.sleep(30);
                }
            }
            // One more idle lets the updates posted last reach the views before they are read and
            // drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("== " + next.getSimpleName() + ":" + texts);
            File file = new File(dir, step + "-" + next.getSimpleName() + ".png");
            // Bitmap.createBitmap throws for a zero width or height, so an unmeasured root still
            // gives a 1×1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("   screenshot: " + file.getAbsolutePath());
            next = null;
            if (started != null && started.getComponent() != null) {
                // The started intent is reused, so the next screen receives the same extras the
                // app gave it.
                intent = started;
                next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
