/*
 * Sign-in screen. A saved "value" of "true" sends the user straight to UserList. Otherwise the
 * form checks both fields, runs StoryFetcher.login in an AsyncTask and, on success, saves that
 * flag and opens UserList.
 */
package com.synerex.storysaver.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.saverig.R;
import com.synerex.storysaver.AppUtils;
import com.synerex.storysaver.StoryFetcher;

public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set only by onPostExecute after a successful login, so later launches skip
        // the form until the preferences are cleared.
        if (AppUtils.getStringPreference(this, "value").equals("true")) {
            openUserList();
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = ((EditText) findViewById(R.id.edit_username)).getText().toString();
                String password = ((EditText) findViewById(R.id.edit_password)).getText().toString();
                // Both fields must be non-empty. Whitespace still counts as input here, because
                // nothing is trimmed.
                if (username.isEmpty() || password.isEmpty())
                    AppUtils.showToast(LoginActivity.this, getString(R.string.empty_field), Toast.LENGTH_SHORT);
                else
                    new LoginTask().execute(username, password);
            }
        });
    }

    void openUserList() {
        startActivity(new Intent(this, UserList.class));
        // Finishing removes the login screen, so back from the list does not return to it.
        finish();
    }

    private class LoginTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // params must be passed in the order username, password, as the click handler
                // does.
                return StoryFetcher.login(LoginActivity.this, params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean signedIn) {
            if (!signedIn) {
                AppUtils.showToast(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT);
                return;
            }
            // The flag is saved before leaving, so the next launch of this screen goes straight to
            // UserList.
            AppUtils.saveStringPreference(LoginActivity.this, "true", "value");
            openUserList();
        }
    }
}
