/*
 * Grid of every file in the public external folder named after app_name, each shown by
 * StoryAdapter from its file: URI.
 */
package com.synerex.storysaver.activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import com.saverig.R;
import com.synerex.storysaver.StoryAdapter;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        ArrayList<String> files = new ArrayList<String>();
        // listFiles gives null when the folder is missing or unreadable. The loop condition turns
        // that into an empty grid.
        File[] saved = Environment.getExternalStoragePublicDirectory(getString(R.string.app_name)).listFiles();
        for (int i = 0; saved != null && i < saved.length; i++)
            files.add(saved[i].toURI().toString());
        ((GridView) findViewById(R.id.gridview)).setAdapter(new StoryAdapter(this, files, null));
    }
}
