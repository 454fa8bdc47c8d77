/*
 * Runs the app from HomeActivity and waits until the doctor list has rows from the server. It then
 * follows the chain of activities each screen starts, building each one in turn, saving a 1080 by
 * 1920 picture of it and printing its visible texts.
 */
package com.velleto.gyy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.gyy.activity.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in server, then the app from its launcher under Robolectric.
 * Each window it shows is written to target/screens/ and its texts are printed. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView doctors = home.findViewById(R.id.listview);
        // The list fills from a network reply, so the screen is captured only once its adapter has
        // at least one row.
        waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 0);
        show(home, "home");
        Activity current = home;
        Intent next = shadowOf(home).getNextStartedActivity();
        // Only the starts made by the latest activity are followed; the loop ends when that
        // activity starts nothing.
        while (next != null) {
            // Implicit intents have no component and are skipped, and the loop then reads the next
            // start of the same activity.
            if (next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                // Files are named by class, so a screen visited twice overwrites its first
                // picture.
                show(current, type.getSimpleName());
            }
            next = shadowOf(current).getNextStartedActivity();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at a fixed 1080 by 1920 size, so every
        // run draws the same frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + file);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            // For a web view, only its URL is printed.
            System.out.println("[web page] " + ((WebView) view).getUrl());
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
