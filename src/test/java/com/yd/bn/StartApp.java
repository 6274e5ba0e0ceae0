/*
 * Starts the main activity and, if it at once asked for another activity for a result, builds that
 * activity from the same intent, so the screen reported is whichever one is on top. It then lays
 * out that screen's decor view at a fixed 480 by 800, prints every visible text depth-first, and
 * draws the same view into a bitmap saved as a PNG under target. Native graphics mode lets the
 * drawing produce real pixels rather than a blank image.
 */
package com.yd.bn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yd.bn.my_center.MainAct_center2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), kept out of the plain test run: starts the launcher found through the
 * manifest with the replacement server on this machine, prints the texts of the screen the user
 * sees and writes it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainAct_center2 main = startMain();
        Activity shown = main;
        // Only the next started-for-result intent is checked; when main started nothing, main
        // itself is printed and saved.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        if (next != null) {
            // The class comes from the intent's component name; asSubclass throws
            // ClassCastException for a class that is not an Activity, and setup takes the screen
            // through its normal start-up calls before it is read.
            shown = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup().get();
        }
        settle(300);
        View v = shown.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 by 800 whatever its content wants; without
        // measure and layout the views keep zero size and the drawing would be empty.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(v);
        // The bitmap matches the laid-out size, so the whole view fits and nothing is cropped.
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Try-with-resources closes the stream even if compressing fails; FileOutputStream throws
        // FileNotFoundException when the target directory does not exist.
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Picture: target/screen.png");
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. EditTexts and Buttons
     * are TextViews, so they are printed too: an empty EditText with hint "phone" prints "
     * (phone)", and one with neither text nor hint prints nothing.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : (t.getHint() == null ? "" : "(" + t.getHint() + ")");
            if (!s.isEmpty()) System.out.println("  " + s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
