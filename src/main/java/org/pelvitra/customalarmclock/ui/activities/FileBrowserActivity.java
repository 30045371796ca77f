/*
 * Lets the user pick an audio file by browsing the file system, starting at the root. mCurrent
 * holds the directory being shown and is shared by the click listener and list(). Each listing
 * holds subdirectories plus files whose names end in one of SUFFIXES, with ".." at position 0 when
 * the directory has a parent. Picking a file returns its path with RESULT_OK. Picking a readable
 * directory or ".." rebuilds the adapter for the new directory.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.utils.Constants;

public class FileBrowserActivity extends AbsActivity {
    /**
     * The match is case-sensitive, so "song.MP3" is left out while "song.mp3" is listed.
     */
    private final String[] SUFFIXES = new String[] {".mp3", ".3gp", ".m4a", ".aac", ".flac", ".mid" , ".ogg", ".wav"};
    private File mCurrent = new File("/");
    private ListView mListView;
    private FilenameFilter mFilter = new FilenameFilter() {
        @Override
        public boolean accept(File file, String s) {
            boolean result;
            // Directories always pass, even without audio inside, so the user can walk through
            // them.
            if (new File(file, s).isDirectory())
                result = true;
            else {
                result = false;
                    for (String suffix : SUFFIXES) {
                        if (s.endsWith(suffix)) {
                            result = true;
                            break;
                        }
                    }
            }
            return result;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_browser;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {}

    @Override
    protected void initViews() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        mListView = (ListView) findViewById(R.id.lv);
        //TODO: think if use of list() is bad in terms of performance since mFilter is used
        mListView.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item_1, mCurrent.list(mFilter)));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                //TODO: cache the list
                if ((mCurrent.getParent() != null) && (i == 0)) {
                    mCurrent = mCurrent.getParentFile();
                    mListView.setAdapter(new ArrayAdapter(FileBrowserActivity.this, R.layout.simple_list_item_1, list(mCurrent)));
                }
                else {
                    File f = new File(mCurrent + "/" + mListView.getAdapter().getItem(i));
                    if (f.isFile()) {
                        Intent intent = new Intent();
                        intent.putExtra(Constants.KEY_PATH, f.getPath());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else  if (f.isDirectory() && f.canRead()) {
                        mCurrent = new File(mCurrent, f.getName());
                        mListView.setAdapter(new ArrayAdapter(FileBrowserActivity.this, R.layout.simple_list_item_1, list(mCurrent)));
                    }
                }
            }
        });
    }

    private List<String> list(File dir) {
        // The filtered names are copied into an ArrayList because the list from Arrays.asList
        // cannot grow, and ".." must be inserted into it.
        List<String> list = new ArrayList<>(Arrays.asList(dir.list(mFilter)));
        if (dir.getParent() != null)
            list.add(0, "..");
        return list;
    }
}
