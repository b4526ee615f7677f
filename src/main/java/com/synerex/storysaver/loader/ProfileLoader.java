/*
 * Fetches one user's profile off the main thread and hands the result, or null on any failure, to
 * the listener on the main thread.
 */
package com.synerex.storysaver.loader;

import android.os.AsyncTask;

import com.synerex.storysaver.StoryFetcher;
import com.synerex.storysaver.UserInfo;

public class ProfileLoader extends AsyncTask<String, Void, UserInfo> {

    public interface ProfileListener {
        void onProfileLoaded(UserInfo info);
    }

    final ProfileListener listener;

    public ProfileLoader(ProfileListener listener) {
        this.listener = listener;
    }

    @Override
    protected UserInfo doInBackground(String... userIds) {
        try {
            // Only the first id is used. Calling execute with no ids throws inside the try, which
            // gives null.
            return StoryFetcher.fetchProfile(userIds[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserInfo info) {
        // The listener must handle null, because any failure arrives here as null.
        listener.onProfileLoaded(info);
    }
}
