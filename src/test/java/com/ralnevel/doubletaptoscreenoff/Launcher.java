/*
 * Starts the app the way a home screen would: resolves the manifest's launcher activity, builds it
 * with that intent through Robolectric up to resumed, then draws its decor view into a bitmap and
 * writes a PNG. The fixed 360 by 640 dp screen and native graphics give the window a real size and
 * real pixels to draw.
 */
package com.ralnevel.doubletaptoscreenoff;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is the app's host here. Opens the activity that the manifest's launcher
 * intent names, as a phone's launcher would, takes it to resumed and saves a screenshot of its
 * window under target/. Run by `mvn -B test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // resolveActivity returns null when the manifest declares no launcher activity, and the
        // next line then fails the test.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The resolved class name and NEW_TASK flag make the intent match what a launcher sends,
        // because the activity receives this intent as its own.
        intent.setClassName(pkg, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class is loaded by the resolved name, so the test follows whatever the manifest
        // declares rather than one fixed activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();

        View window = activity.getWindow().getDecorView();
        // The decor view has a size only because setup ran layout; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/launcher.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + info.activityInfo.name + ": " + file);
    }
}
