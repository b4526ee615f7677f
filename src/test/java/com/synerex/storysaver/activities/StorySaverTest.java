/*
 * Robolectric tests that drive the screens end to end against a local StoryServer, with a
 * BillingStub bound in place of the store's billing service. Setup points StoryFetcher at the
 * server, makes AsyncTask background work run inline and resets Picasso. The helpers type, tap and
 * press, each followed by idle(), so posted results and image loads land before the asserts.
 * next() reads and consumes the next started activity, and said() checks the latest toast.
 */
package com.synerex.storysaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.saverig.R;
import com.squareup.picasso.Picasso;
import com.synerex.storysaver.AppUtils;
import com.synerex.storysaver.MyApplication;
import com.synerex.storysaver.StoryFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import stubs.BillingStub;
import stubs.StoryServer;

@RunWith(RobolectricTestRunner.class)
public class StorySaverTest {
    /**
     * Static, so one server with an OS-chosen loopback port serves every test in the run.
     */
    static StoryServer server;
    Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, and the stub's constructor rebinds the billing intent,
     * so each test starts owning nothing.
     */
    BillingStub billing = new BillingStub();

    @Before
    public void phone() throws Exception {
        if (server == null)
            server = new StoryServer();
        StoryFetcher.baseUrl = server.url();
        // Background halves run at once on the calling thread, while onPostExecute is still posted
        // to the main looper for idle() to drain.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Picasso.with keeps one instance in this private static field. Clearing it makes each
        // test build one for its own application.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }

    // a phone keeps legacy storage for an app that targets SDK 28
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorage extends ShadowDownloadManager.ShadowRequest {
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return null; // StoryActivity calls it last
        }
    }

    void idle() {
        // Advances the paused main looper by 300 ms, running posted tasks such as AsyncTask
        // results and image loads.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    void said(int text) {
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Gives the simple class name of an explicit intent, the action of an implicit one, or
        // null if nothing started. For example, ".activities.UserList" becomes "UserList". Each
        // call consumes one intent.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    void tap(RecyclerView list, int row, int view) {
        // The first idle lets pending binding finish before a child is looked up. A view of 0 taps
        // the row itself.
        idle();
        (view == 0 ? list.getChildAt(row) : list.getChildAt(row).findViewById(view)).performClick();
        idle();
    }

    /**
     * Text typed earlier stays in its field. So typing only a username leaves the password empty,
     * and then the password can be typed alone.
     */
    void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(field == R.id.edit_search ? R.id.btn_search : R.id.btn_login).performClick();
        idle();
    }

    void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    UserList list() throws Exception {
        return list("ann", "sunrise");
    }

    UserList list(String user, String password) throws Exception {
        // Logs in through the fetcher itself, which stores the session, so UserList opens already
        // signed in.
        assertTrue(StoryFetcher.login(app, user, password));
        return Robolectric.setupActivity(UserList.class);
    }

    StoryActivity story(String user, String id) throws Exception {
        // Stories need a session, so this always logs in as ann whichever user's stories are
        // opened.
        assertTrue(StoryFetcher.login(app, "ann", "sunrise"));
        return Robolectric.buildActivity(StoryActivity.class, new Intent().putExtra("username", user).putExtra("userid", id)).setup().get();
    }

    /** Also the start (README). */
    @Test
    public void signInSaysWhatIsWrongOrOpensTheList() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Prints the view tree to standard output, which helps when a view id is not found.
        ShadowView.dump(login.findViewById(android.R.id.content));
        type(login, R.id.edit_username, "ann");
        said(R.string.empty_field);
        // The password is wrong here, so the screen shows a toast and starts nothing.
        type(login, R.id.edit_password, "sunset");
        said(R.string.login_failed);
        assertNull(next(login));
        type(login, R.id.edit_password, "sunrise");
        assertEquals("UserList", next(login));
        // A fresh launch skips the form because the successful login saved the flag.
        assertEquals("UserList", next(Robolectric.setupActivity(LoginActivity.class)));
    }

    @Test
    public void listShowsTheFollowedPeopleWithStories() throws Exception {
        UserList list = list();
        // ann follows two people who have stories.
        assertEquals(2, list.recyclerView.getChildCount());
        assertEquals("cat", list.users.get(1).getUsername());
        // dan's following list is empty, which gives the no_story toast.
        list("dan", "granite");
        said(R.string.no_story);
        // A null active network makes isNetworkAvailable false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupActivity(UserList.class);
        said(R.string.internet_problem);
    }

    @Test
    public void avatarShowsTheOverlayAndBackHidesIt() throws Exception {
        UserList list = list();
        // Taps the avatar of the second row, whose user is cat.
        tap(list.recyclerView, 1, android.R.id.icon);
        assertEquals("cat", list.usernameView.getText().toString());
        assertTrue(list.rootLayout.isShown());
        // With the overlay shown, back only hides it and does not finish the screen.
        list.onBackPressed();
        assertFalse(list.rootLayout.isShown() || list.isFinishing());
    }

    @Test
    public void headerShowsTheSignedInPerson() throws Exception {
        UserList list = list();
        // The header profile arrives asynchronously. This polls up to 100 times, with sleeps of
        // about 2 seconds in all.
        for (int i = 0; i < 100 && list.accountHeader.getProfiles().isEmpty(); i++) {
            System.gc();
            Thread.sleep(20);
            idle();
        }
        assertEquals("ann", list.accountHeader.getActiveProfile().getName().getText());
    }

    @Test
    public void drawerOpensGallerySearchShareAndLogout() throws Exception {
        UserList list = list();
        // These are the expected results for drawer rows 2 to 6. Math.min sends both row 5 and row
        // 6 to row 5, which starts nothing and leaves the dialogs that the presses below answer.
        String[] opened = {"GalleryActivity", "SearchUserActivity", Intent.ACTION_CHOOSER, null, null};
        for (int item = 2; item <= 6; item++) {
            list.drawer.openDrawer();
            tap(list.drawer.getRecyclerView(), Math.min(item, 5), 0);
            assertEquals(opened[item - 2], next(list));
        }
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(next(list));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("LoginActivity", next(list));
        // An empty user id shows the preferences were cleared on logout.
        assertEquals("", AppUtils.getStringPreference(app, "userid"));
    }

    @Test
    public void backCountsTheLaunchAndGoesHome() throws Exception {
        UserList list = list();
        // With no overlay shown, back goes home and counts the launch once.
        list.onBackPressed();
        assertEquals(Intent.ACTION_MAIN, next(list));
        assertEquals(1, AppUtils.getLongPreference(app, "launch_count"));
    }

    @Test
    public void onlyAVerifiedPurchaseOpensTheStories() throws Exception {
        UserList list = list();
        // Without premium, a row tap starts nothing and shows the purchase dialog.
        tap(list.recyclerView, 0, 0);
        assertNull(next(list));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(777, shadowOf(list).getLastIntentSenderRequest().requestCode);
        // Tries unparsable data, then data missing the payload, then a stub purchase carrying the
        // payload the app sent. Premium is checked to be still false before each attempt, so only
        // the last one grants it.
        for (String data : new String[] {"?", "{purchaseState:0}", billing.purchase("com.saver")}) {
            assertFalse(MyApplication.isPremium(app));
            list.onActivityResult(777, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data));
        }
        said(R.string.purchases_error);
        tap(list.recyclerView, 0, 0);
        // Row 0 is bob, whose id is "2".
        Intent story = shadowOf(list).getNextStartedActivity();
        assertEquals("bob", story.getStringExtra("username"));
        assertEquals("2", story.getStringExtra("userid"));
    }

    @Test
    public void premiumIsRestoredOnConnect() throws Exception {
        // The purchase is owned before the list opens, so connecting to billing restores premium.
        billing.purchase("com.saver");
        list();
        assertTrue(MyApplication.isPremium(app));
        // A new stub owning nothing replaces the binding, so the next connection takes premium
        // away.
        new BillingStub();
        Robolectric.setupActivity(UserList.class);
        assertFalse(MyApplication.isPremium(app));
    }

    @Test
    public void storiesShowInAGridUnderTheName() throws Exception {
        StoryActivity story = story("bob", "2");
        assertEquals(2, story.gridView.getAdapter().getCount());
        assertEquals("bob", story.getSupportActionBar().getTitle());
        // Tapping home finishes the story screen.
        shadowOf(story).clickMenuItem(android.R.id.home);
        assertTrue(story.isFinishing());
        // ann has no stories, so opening hers gives the no_story toast.
        story("ann", "1");
        said(R.string.no_story);
    }

    @Test
    @Config(shadows = LegacyStorage.class)
    public void downloadAllSavesEachPictureAndVideo() throws Exception {
        // bob has a picture and a video, so two download requests are expected, in that order.
        story("bob", "2").downloadButton.performClick();
        for (int id = 0; id < 2; id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
            // Each request's URI ends in bob1.jpg or bob2.mp4, and its destination sits in the
            // "Story Saver" folder with the matching extension.
            assertTrue((request.getUri() + request.getDestination().getPath()).matches(".*/bob" + (id == 0 ? "1.jpg/.*/Story Saver/.*jpg" : "2.mp4/.*/Story Saver/.*mp4")));
        }
    }

    @Test
    public void galleryShowsTheSavedStories() throws Exception {
        // Two empty files are enough, because the gallery lists names and never reads file
        // contents.
        File folder = Environment.getExternalStoragePublicDirectory("Story Saver");
        folder.mkdirs();
        new File(folder, "a.jpg").createNewFile();
        new File(folder, "b.mp4").createNewFile();
        GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
        assertEquals(2, ((GridView) gallery.findViewById(R.id.gridview)).getCount());
    }

    @Test
    public void searchFindsAnyoneAndOpensThemWithPremiumOnly() throws Exception {
        // The first round runs without premium. After it, a purchase and a fresh list restore
        // premium, so the second round opens StoryActivity.
        for (int premium = 0; premium < 2; premium++) {
            SearchUserActivity search = Robolectric.setupActivity(SearchUserActivity.class);
            type(search, R.id.edit_search, "an");
            // The query "an" matches both ann and dan, and dan is second.
            assertEquals("dan", search.users.get(1).getUsername());
            tap(search.findViewById(R.id.recycler_view_user_list), 1, 0);
            if (premium == 0)
                said(R.string.premium_needed);
            assertEquals(premium == 0 ? null : "StoryActivity", next(search));
            billing.purchase("com.saver");
            list();
        }
    }
}
