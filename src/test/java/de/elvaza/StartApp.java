/*
 * Boots the app through the package's launcher intent, prints every visible text of the first
 * screen and draws that screen into a 480 by 800 PNG under target. The launch intent names the
 * activity class, which is loaded by reflection, so the test follows whatever the manifest
 * declares as its launcher. Native graphics mode makes the draw call produce real pixels.
 */
package de.elvaza;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as Android does, through its launcher intent, prints the texts of the
 * main screen and writes a PNG of it to target/main-screen.png. Kept out of the normal test run:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("de.elvaza");
        // A null intent means no launcher activity is declared; this gives that message instead of
        // a NullPointerException on getComponent.
        assertNotNull("no launcher activity", launch);
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + launch.getComponent().getClassName());
        printTexts(screen);

        // Measuring and laying out to exactly 480 by 800 gives the view the bitmap's size, so draw
        // fills the whole image.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    /**
     * Depth-first walk: a shown TextView prints its text, and buttons print too since they are
     * TextViews; hidden TextViews and views that are neither print nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
