/*
 * Shows one user's stories in a grid and saves them to shared storage through the system
 * DownloadManager. onCreate reads the user name and id from the launching intent, then initViews
 * builds the toolbar, grid and adapter and, when a network is available, starts FetchStoriesTask.
 * The task fills storyUrls, which the grid shows, and downloadUrls, which the download button
 * saves, off the main thread. Both lists are shared fields filled in place, so the adapter sees
 * new items only after notifyDataSetChanged runs in onPostExecute.
 */
package com.synerex.storysaver.activities;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.synerex.storysaver.AppUtils;
import com.synerex.storysaver.StoryAdapter;
import com.synerex.storysaver.StoryFetcher;
import com.saverig.R;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class StoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    FloatingActionButton downloadButton;
    /**
     * The list instance handed to StoryAdapter; it is appended to rather than replaced, so the
     * adapter's reference stays valid.
     */
    ArrayList<String>  storyUrls = new ArrayList<String>();
    StoryAdapter adapter;
    String userName;
    String userId;
    ProgressBar progressBar;
    GridView gridView;
    /**
     * One entry per story, in the same order as storyUrls; for a story not ending in .jpg it holds
     * the URL looked up in StoryFetcher.videoUrls instead of the shown one.
     */
    ArrayList<String> downloadUrls = new ArrayList<String>();

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(userName);
        gridView = (GridView) findViewById(R.id.gridview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The adapter is built over the still-empty list; items appear only when showStories calls
        // notifyDataSetChanged.
        adapter = new StoryAdapter(this, storyUrls, userName);
        gridView.setAdapter(adapter);
        // With no network no task runs, so the progress bar is never shown and the grid stays
        // empty apart from the toast.
        if (AppUtils.isNetworkAvailable(this))
            (new FetchStoriesTask()).execute();
        else
            AppUtils.showToast(this, getString(R.string.internet_problem), Toast.LENGTH_LONG);

        downloadButton = (FloatingActionButton) findViewById(R.id.fabDownload);


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Entries ending in neither .jpg nor .mp4 are skipped. Each press enqueues every
                // listed file again, under new random names.
                for (int i  = 0; i < downloadUrls.size(); i++) {

                    if (downloadUrls.get(i).endsWith(".jpg")) {
                        downloadImage(downloadUrls.get(i));
                    } else if (downloadUrls.get(i).endsWith(".mp4")) {
                        downloadVideo(downloadUrls.get(i));

                    }
                }
            }
        });
    }

    /**
     * Queues one download into a folder named after app_name in public external storage and
     * returns once it is queued; progress shows in the system notification. The name is
     * "storysaver+" plus the first 10 characters of a random UUID plus .jpg: a UUID starting
     * "3f2b9c1e-7a41" gives "storysaver+3f2b9c1e-7.jpg", eight hex digits, the hyphen and one more
     * character.
     */
    public void downloadImage(String uri) {

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + getResources().getString(R.string.app_name));
        // Create the storage directory if it does not exist
        String title = "storysaver+"+UUID.randomUUID().toString().substring(0, 10);

        // Creates the destination folder up front; the result of mkdirs is not checked.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        DownloadManager mManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(uri);

        DownloadManager.Request mRequest = new  DownloadManager.Request(downloadUri);

        // Wi-Fi and mobile data are both allowed, but not while roaming.
        mRequest.setAllowedNetworkTypes( android.app.DownloadManager.Request.NETWORK_WIFI
                | android.app.DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle( title+".jpg")
                .setDescription("Downloading")
                .setDestinationInExternalPublicDir(getResources().getString(R.string.app_name),
                        title+".jpg");
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        Toast.makeText(this, "Download Started", Toast.LENGTH_SHORT).show();



        mManager.enqueue(mRequest);



    }

    /**
     * Same steps as downloadImage, differing only in the .mp4 suffix on the title and file name.
     */
    public void downloadVideo(String uri) {

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + getResources().getString(R.string.app_name));
        // Create the storage directory if it does not exist
        String title = "storysaver+"+UUID.randomUUID().toString().substring(0, 10);

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        DownloadManager mManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(uri);

        DownloadManager.Request mRequest = new DownloadManager.Request(downloadUri);

        mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle( title+".mp4")
                .setDescription("Downloading")
                .setDestinationInExternalPublicDir(getResources().getString(R.string.app_name),
                        title+".mp4");
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        Toast.makeText(this, "Download Started", Toast.LENGTH_SHORT).show();

        mManager.enqueue(mRequest);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_story);
        // Without extras, userName and userId stay null and the fetch runs with a null id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString("username");
            userId = bundle.getString("userid");
        }
        // Must follow setContentView, since it looks up views, and the extras read, since it uses
        // userName for the title and adapter.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // The toolbar up arrow enabled in initViews behaves exactly like back.
            case android.R.id.home :
                onBackPressed();
                break ;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Writes the shared lists on the background thread and touches views only in onPreExecute and
     * onPostExecute on the main thread; the returned String is always null.
     */
    private class FetchStoriesTask extends AsyncTask<String, Integer, String> {

        String result;

        protected String loadStories(String... arg0) {
            try {
                // An exception anywhere here ends the loop, keeps the entries already added and is
                // only printed.
                storyUrls.addAll(StoryFetcher.fetchStories(userId, StoryActivity.this));
                for (int i = 0; i < storyUrls.size(); i++) {

                    if (storyUrls.get(i).endsWith(".jpg")) {
                        Log.e("url "+(i+1), storyUrls.get(i));
                        downloadUrls.add(storyUrls.get(i));
                    } else {
                        // Entries not ending in .jpg are used as keys into StoryFetcher.videoUrls,
                        // and the value found becomes the download URL.
                        String url = StoryFetcher.videoUrls.get(storyUrls.get(i));
                        Log.e("url "+(i+1), url);
                        downloadUrls.add(url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void showStories(String result) {
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            // An empty result after loading shows the no_story message.
            if (storyUrls.size() == 0) {
                AppUtils.showToast(StoryActivity.this, getString(R.string.no_story), Toast.LENGTH_LONG);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return loadStories(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showStories(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
