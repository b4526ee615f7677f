/*
 * Client for the story service. Each call builds a URL from baseUrl, an endpoint name and
 * URL-encoded path segments, then reads one JSON object back and maps it to app objects, with
 * picture links made absolute against baseUrl. login must run first, because it stores the session
 * and user id in preferences that the following and stories requests read back. Stories with a
 * video get a "?video" marker on their picture URL and an entry in videoUrls. Every call blocks on
 * the network, so the screens run them in AsyncTasks.
 */
package com.synerex.storysaver;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class StoryFetcher {
    /**
     * The default can be replaced by a system property or by assignment, which the tests use. It
     * must end with "/" because get appends the endpoint name directly.
     */
    public static String baseUrl = System.getProperty("storysaver.url", "http://localhost:8080/");
    public static HashMap<String, String> videoUrls = new HashMap<String, String>();

    public static boolean login(Context context, String username, String password) throws Exception {
        // A non-200 answer makes get return null, which becomes false here, the same result as a
        // wrong password.
        JSONObject answer = get("login", username, password);
        if (answer == null)
            return false;
        // Later following and stories calls read these two preferences back.
        AppUtils.saveStringPreference(context, answer.getString("session"), "session");
        AppUtils.saveStringPreference(context, answer.getString("id"), "userid");
        return true;
    }

    public static ArrayList<UserItem> fetchUsers(Context context) throws Exception {
        // If get returns null on a non-200 answer, users throws on it. Callers catch exceptions.
        return users(get("following", AppUtils.getStringPreference(context, "session")));
    }

    public static ArrayList<UserItem> searchUsers(String username) throws Exception {
        return users(get("search", username));
    }

    public static UserInfo fetchProfile(String userId) throws Exception {
        JSONObject answer = get("profile", userId);
        // The profile's username becomes the label and its picture URL becomes the value.
        return new UserInfo(answer.getString("username"), resolve(answer.getString("picture")));
    }

    public static ArrayList<String> fetchStories(String userId, Context context) throws Exception {
        JSONArray stories = get("stories", userId, AppUtils.getStringPreference(context, "session"))
                .getJSONArray("stories");
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < stories.length(); i++) {
            JSONObject story = stories.getJSONObject(i);
            String url = resolve(story.getString("url"));
            if (story.has("video")) {
                url += "?video";
                videoUrls.put(url, resolve(story.getString("video")));
            }
            urls.add(url);
        }
        return urls;
    }

    private static ArrayList<UserItem> users(JSONObject answer) throws Exception {
        JSONArray list = answer.getJSONArray("users");
        ArrayList<UserItem> users = new ArrayList<UserItem>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            users.add(new UserItem(user.getString("id"), user.getString("username"), resolve(user.getString("picture"))));
        }
        return users;
    }

    private static String resolve(String url) {
        return URI.create(baseUrl).resolve(url).toString();
    }

    private static JSONObject get(String path, String... params) throws Exception {
        // Example: get("login", "ann", "sun rise") requests ".../login/ann/sun%20rise". Uri.encode
        // also escapes "/", so a parameter can never add a path segment.
        StringBuilder url = new StringBuilder(baseUrl).append(path);
        for (String param : params)
            url.append('/').append(Uri.encode(param));
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            return null;
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole body a single token. An empty body throws
            // NoSuchElementException instead of returning.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
