/*
 * Launches the start activity under Robolectric, prints the text of its three launcher buttons,
 * then renders the whole window into a bitmap and writes it as a PNG, printing the file's absolute
 * path. Native graphics mode makes the drawing produce real pixels.
 */
package com.zenmevan.statussaver.downloadstatus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: prints the launcher's buttons and writes a picture of
 * its screen to target/launcher.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through creation, start and resume, so its views exist and
        // are laid out before they are read.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int id : new int[]{R.id.btnWhatsApp, R.id.btnBusiness, R.id.btnWeb}) {
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
