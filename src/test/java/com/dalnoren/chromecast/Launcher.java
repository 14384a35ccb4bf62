package com.dalnoren.chromecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, its host here: a stand-in Cast device is switched on
 * (-Ddevice.name, -Ddevice.offices), the launcher activity of the manifest starts, discovery runs
 * past its 3 s timer, then the screen is printed and saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("device.name", "Living room TV");
        // The device takes the receiver app id from the app's own resources, so its route fits
        // that app. device.offices is split on commas, so -Ddevice.offices=12,34 gives the device
        // two known office numbers.
        new CastDevice(name, app.getString(R.string.app_id), System.getProperty("device.offices", "1234").split(",")).switchOn();
        System.out.println("Stand-in Cast device \"" + name + "\" switched on");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Any launcher class is accepted as long as it is an Activity; asSubclass throws
        // ClassCastException otherwise.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Four seconds runs every task due within the 3 s discovery timer and a second more, so
        // the screen shows whether a device was found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        System.out.println("App " + app.getClass().getSimpleName() + ", screen " + launcher.getSimpleName() + ":");
        View root = activity.getWindow().getDecorView();
        print(root);
        // The size comes from the layout pass during setup. A zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // there, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    /**
     * Walks the view tree depth first. A view that is INVISIBLE or GONE is skipped together with
     * its whole subtree. Each TextView prints its class, its id entry name (blank for NO_ID), its
     * text, its checked state when it is Checkable, such as a radio button, and "disabled" when it
     * is not enabled.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // getResourceEntryName throws Resources.NotFoundException for an id that is not a
            // resource, such as one from View.generateViewId.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + " \"" + ((TextView) view).getText() + "\""
                    + (view instanceof Checkable ? (((Checkable) view).isChecked() ? " checked" : " unchecked") : "")
                    + (view.isEnabled() ? "" : " disabled"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
