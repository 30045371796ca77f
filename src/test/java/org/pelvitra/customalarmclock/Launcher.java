/*
 * Starts the app's first screen under Robolectric and writes its visible text to standard output.
 * start takes the package manager's launch intent and builds that activity. print then walks the
 * window's view tree depth first, and for each list it uses texts to flatten every adapter row
 * into one line.
 */
package org.pelvitra.customalarmclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start. Robolectric stands in for the device: this resolves the manifest's launcher
 * activity, starts it and prints what its screen shows, one line per alarm in the list.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line would then throw a NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // adapters are filled before anything is printed.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped, and so are all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // ListView is tested before ViewGroup because a ListView is also a ViewGroup. Its rows
        // come from the adapter rather than from laid-out children, so rows off screen are printed
        // too.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                // Passing null as the recycled view asks the adapter for a fresh row at each
                // position.
                System.out.println("* " + texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text views print no line at all.
            if (text.length() > 0) System.out.println(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    private static String texts(View view) {
        // Each text view adds a trailing space, so one row's texts come out space-separated.
        // Unlike print, this does not check visibility.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) sb.append(texts(group.getChildAt(i)));
        }
        return sb.toString();
    }
}
