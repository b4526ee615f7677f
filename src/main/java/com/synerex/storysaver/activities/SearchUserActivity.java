/*
 * Search screen. A non-blank query runs StoryFetcher.searchUsers in an AsyncTask, and the results
 * replace the contents of the users list that this screen shares with its UserAdapter. A row tap
 * opens StoryActivity with that user's name and id, but only for premium users; others get a
 * toast.
 */
package com.synerex.storysaver.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.saverig.R;
import com.synerex.storysaver.AppUtils;
import com.synerex.storysaver.MyApplication;
import com.synerex.storysaver.UserAdapter;
import com.synerex.storysaver.StoryFetcher;
import com.synerex.storysaver.UserItem;

import java.util.ArrayList;

public class SearchUserActivity extends AppCompatActivity {
    /**
     * The adapter holds this same object, so the list is changed in place and never reassigned.
     */
    ArrayList<UserItem> users = new ArrayList<UserItem>();
    UserAdapter userAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_user_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // These views receive the avatar overlay when a result's picture is tapped.
        userAdapter = new UserAdapter(this, users, findViewById(R.id.img_user_profile),
                findViewById(R.id.activity_main), findViewById(R.id.txt_username));
        recyclerView.setAdapter(userAdapter);
        userAdapter.setClickListener(new UserAdapter.StoryClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Premium is read from preferences on every tap, so a purchase made elsewhere
                // takes effect without recreating this screen.
                if (MyApplication.isPremium(SearchUserActivity.this))
                    startActivity(new Intent(SearchUserActivity.this, StoryActivity.class)
                            .putExtra("username", users.get(position).getUsername()).putExtra("userid", users.get(position).getUserId()));
                else
                    AppUtils.showToast(SearchUserActivity.this, getString(R.string.premium_needed), Toast.LENGTH_LONG);
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a blank query count as empty, and the surrounding spaces are
                // never sent.
                String query = ((EditText) findViewById(R.id.edit_search)).getText().toString().trim();
                if (query.isEmpty())
                    AppUtils.showToast(SearchUserActivity.this, getString(R.string.empty_search), Toast.LENGTH_SHORT);
                else
                    new SearchTask().execute(query);
            }
        });
    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList<UserItem>> {
        @Override
        protected ArrayList<UserItem> doInBackground(String... params) {
            try {
                // A failure gives an empty list, which clears the earlier results instead of
                // keeping them.
                return StoryFetcher.searchUsers(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<UserItem>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<UserItem> found) {
            // The old results are cleared first so that found replaces them and is not appended.
            users.clear();
            users.addAll(found);
            userAdapter.notifyDataSetChanged();
        }
    }
}
