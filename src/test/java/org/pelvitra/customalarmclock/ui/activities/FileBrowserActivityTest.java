/*
 * Checks the file picker that the alarm details screen launches, using a temporary folder that
 * holds a subfolder, two mp3-named files and a text file. Two helpers click an entry by its name
 * or collect every listed entry into a set, so the checks ignore list order. The test walks down
 * to the folder, goes into it, comes back up with "..", goes in again, picks a file and returns
 * the result to the details screen.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelvitra.customalarmclock.DeviceTestBase;
import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.model.Alarm;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class FileBrowserActivityTest extends DeviceTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Clicks the first entry equal to name and stops; items are compared with String equals, so
     * list items must be the plain names. Fails the test if no entry matches.
     */
    private static void open(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(name + " is not listed");
    }

    private static Set<Object> items(ListView list) {
        Set<Object> items = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) items.add(list.getItemAtPosition(i));
        return items;
    }

    @Test
    public void browsesFoldersAndAudioFilesAndReturnsPickedPathToAlarm() throws Exception {
        File songs = folder.newFolder("songs");
        new File(songs, "sub").mkdir();
        for (String name : new String[] {"a.mp3", "b.MP3", "notes.txt"}) new File(songs, name).createNewFile();
        long id = db.addAlarm(new Alarm()).getId();
        Intent open = new Intent(app, AlarmDetailsActivity.class).putExtra("id", id);
        AlarmDetailsActivity details = Robolectric.buildActivity(AlarmDetailsActivity.class, open).setup().get();
        details.findViewById(R.id.btn_choose).performClick();
        Intent choose = shadowOf(details).getNextStartedActivityForResult().intent;

        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, choose).setup().get();
        ListView list = browser.findViewById(R.id.lv);
        // Starting from the listing the browser opens with, each segment of the temporary root's
        // path is clicked in turn; substring(1) drops the leading slash so the split has no empty
        // first segment, e.g. "/tmp/junit1" gives "tmp" then "junit1".
        for (String name : folder.getRoot().getPath().substring(1).split("/")) open(list, name);
        open(list, "songs");
        assertEquals(new HashSet<>(Arrays.asList("..", "sub", "a.mp3")), items(list));
        // Going up from songs must list only ".." and songs, since the temporary root holds
        // nothing else.
        open(list, "..");
        assertEquals(new HashSet<>(Arrays.asList("..", "songs")), items(list));
        open(list, "songs");
        open(list, "a.mp3");
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());

        shadowOf(details).receiveResult(choose, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        // The details screen shows just the file name, while the saved sound checked below is the
        // full path.
        assertEquals("a.mp3", ((TextView) details.findViewById(R.id.text_sound)).getText().toString());
        details.findViewById(R.id.btn_save).performClick();
        assertEquals(new File(songs, "a.mp3").getPath(), db.getAlarm(id).getSound());
    }
}
