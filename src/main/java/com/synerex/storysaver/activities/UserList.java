/*
 * Main screen listing users whose stories can be opened, with a navigation drawer and a premium
 * gate backed by Google Play in-app billing. onCreate binds to the Play Store billing service,
 * builds the list, loads the profile for the stored userid into the drawer header and builds the
 * drawer. When the service connects, onServiceConnected passes the Bundle it gets from it to
 * handlePurchaseResult, which sets or clears the premium flag kept by MyApplication. Tapping a
 * user opens StoryActivity only when that flag is set; otherwise a purchase dialog leads to
 * launchPurchase, whose result comes back in onActivityResult under request code 777.
 * FetchUsersTask loads users off the main thread and installs a new adapter when done.
 */
package com.synerex.storysaver.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.synerex.storysaver.AppUtils;
import com.synerex.storysaver.MyApplication;
import com.synerex.storysaver.UserAdapter;
import com.synerex.storysaver.StoryFetcher;
import com.synerex.storysaver.UserItem;
import com.synerex.storysaver.UserInfo;
import com.synerex.storysaver.loader.ProfileLoader;
import com.synerex.storysaver.util.PurchaseDialog;
import com.synerex.storysaver.util.TaskRunner;
import com.synerex.storysaver.util.PurchaseVerifier;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.saverig.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserList extends AppCompatActivity implements ServiceConnection {
    AccountHeader accountHeader;
    Drawer drawer;
    Target profileTarget; // Picasso holds its targets weakly

    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    UserAdapter userAdapter;
    /**
     * Backing list for the adapter; FetchUsersTask clears and refills this same instance.
     */
    ArrayList<UserItem> users = new ArrayList<UserItem>();

    TextView usernameView;
    ImageView profileImage;
    RelativeLayout rootLayout;
    Toolbar toolbar;
    ProgressBar progressBar;
    String searchUserId;
    /**
     * Picks which list showUsers binds; it has to agree with the Boolean passed to FetchUsersTask,
     * which picks which list is loaded.
     */
    boolean isSearching = false;

    /**
     * Filled by FetchUsersTask when run with true, using searchUserId as the query.
     */
    ArrayList<UserItem> searchResults = new ArrayList<UserItem>();
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while null, launchPurchase
     * does nothing and onDestroy skips unbinding.
     */
    private com.a.a.a.a billingService;







    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 777 is the request code launchPurchase passes when starting the purchase flow. The
        // purchase data is JSON, checked by PurchaseVerifier before productId is read; a non-OK
        // result changes nothing, and a JSON parse error is swallowed.
        if (requestCode == 777) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK) {
                try {
                    if (!PurchaseVerifier.isInvalid(purchaseData)) {

                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");


                        // Only the com.saver product sets the premium flag; other product ids are
                        // ignored.
                        handlePurchasedProduct(sku);
                    } else {
                        Toast.makeText(this, getString(R.string.purchases_error), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Set again on every resume onto whatever adapter userAdapter holds then. A tap first
        // hides the profile overlay if it is showing, then opens StoryActivity with that row's
        // name and id, or shows the purchase dialog when the premium flag is not set.
        userAdapter.setClickListener(new UserAdapter.StoryClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (profileImage.isShown()) {
                    rootLayout.setVisibility(View.GONE);
                }

                if(MyApplication.isPremium(UserList.this))

                {
                    Intent intent = new Intent(UserList.this, StoryActivity.class);
                    intent.putExtra("username", users.get(position).getUsername());
                    intent.putExtra("userid", users.get(position).getUserId());
                    startActivity(intent);
                }
                else{
                    showPremiumDialog();
                }




            }
        });


    }




    /**
     * Acts only when RESPONSE_CODE is 0; Bundle.getInt also yields 0 when the key is missing. If
     * the item list is present, the flag is set to whether com.saver is in it, so ["com.saver"]
     * grants premium and an empty list clears it; a missing list leaves the flag unchanged.
     */
    private void handlePurchaseResult(Bundle data) {
        int responseCode = data.getInt("RESPONSE_CODE");
        if (responseCode != 0)
            return;
        ArrayList inAppPurchaseList = data.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        if (inAppPurchaseList != null) {
            ArrayList productList = inAppPurchaseList;
            // Check if there are purchases
            if (hasPremiumPurchase(productList)) {

                     MyApplication.setPremium(this,true);
            } else {

                     MyApplication.setPremium(this,false);
            }
        }
    }

    /**
     * Linear scan for an exact, case-sensitive match on the com.saver product id.
     */
    private boolean hasPremiumPurchase(ArrayList<String> productList) {
        Iterator iter = productList.iterator();
        while (iter.hasNext()) {
            String purchase = (String) iter.next();
            if (purchase.equals("com.saver")) {
                return true;
            }
        }
        return false;
    }

    private void handlePurchasedProduct(String skuId) {

        if (skuId.equals("com.saver")) {
            MyApplication.setPremium(this,true);
        }
    }

    /**
     * Must run before onResume, which uses the userAdapter created here. The adapter gets the
     * overlay views that the click listener and onBackPressed later check and hide.
     */
    private void setupUserList() {
        usernameView = (TextView) findViewById(R.id.txt_username);
        profileImage = (ImageView) findViewById(R.id.img_user_profile);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_main);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_user_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        userAdapter = new UserAdapter(this, users, profileImage, rootLayout, usernameView);
        if (AppUtils.isNetworkAvailable(this)) {
            // Passing false both loads the users list and, with isSearching false, makes showUsers
            // display it.
            isSearching = false;
            (new FetchUsersTask()).execute(new Boolean[] {false});
        }
        else
            AppUtils.showToast(this, getString(R.string.internet_problem), Toast.LENGTH_LONG);
    }

    private static String appName = "";

    /**
     * Unless the "dontshowagain" preference is "true", every call increments the stored
     * launch_count; from the fifth call on it returns false and back does nothing. Stored 3
     * becomes 4 and exit is allowed; the next call stores 5 and blocks it.
     */
    public boolean shouldAllowExit(Context c) {
        boolean dontShowAgain = AppUtils.getStringPreference(c, "dontshowagain").equals("true") ? true : false;
        if (!dontShowAgain) {
            long launch_count = AppUtils.getLongPreference(c, "launch_count");
            launch_count++;
            AppUtils.saveLongPreference(c, launch_count, "launch_count");
            if (launch_count >= 5) {
                appName = c.getResources().getString(R.string.app_name);
                return false;
            }
        }
        return true;
    }


    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to logout?");
        builder.setTitle("Logout");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The "value" preference is written after the clear, so it is the one key set when
                // the login screen starts.
                AppUtils.clearPreferences(UserList.this);
                AppUtils.saveStringPreference(UserList.this,"false","value");

                AppUtils.showToast(UserList.this, "Logout", Toast.LENGTH_LONG);
                // This screen is finished before LoginActivity starts, so back from login does not
                // return here.
                finish();
                startActivity(new Intent(UserList.this, LoginActivity.class));

            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    public void shareApp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The store link is built from the running package name, so it follows the installed
            // application id.
            String sAux = "https://play.google.com/store/apps/details?id=" + getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(shareIntent, "Choose one"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while billingService is set; after a disconnect it is null and no unbind
        // happens.
        if (billingService != null)
            unbindService(this);

    }

    @Override
    public void onBackPressed() {

        // Back first closes the profile overlay; only a back press with no overlay showing can
        // leave the screen.
        if (profileImage.isShown()) {
            rootLayout.setVisibility(View.GONE);
        } else {
            if (shouldAllowExit(UserList.this)) {
                // After the default back handling, goToHome brings the launcher forward.
                super.onBackPressed();
                goToHome();
            }
        }
    }


@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_user_list);

    // Binding is asynchronous: billingService stays null until onServiceConnected, so a purchase
    // tapped earlier does nothing.
    bindService( new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);

    setupUserList();
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    setTitle(R.string.app_name);
    toolbar.setTitle(R.string.app_name);

    // Runs ProfileLoader for the stored userid. A non-empty value is loaded by Picasso as an
    // image, and the bitmap with the label becomes the drawer header's profile.
    TaskRunner.execute(new ProfileLoader(new ProfileLoader.ProfileListener() {
            @Override
            public void onProfileLoaded(final UserInfo i) {


                if(i!=null && i.getValue()!=null && !i.getValue().equals(""))
                {
                    Picasso.with(UserList.this).load(i.getValue())
                            .into(profileTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

                                    accountHeader.addProfiles(
                                            new ProfileDrawerItem().withIcon(bitmap).withName(i.getLabel())
                                    );
                                }

                                // A failed image load leaves the header without a profile.
                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                }

            }
        }), new String[]{AppUtils.getStringPreference(UserList.this, "userid")});


    // The selection list is disabled so the single added profile cannot be switched from the
    // header.
    accountHeader = new AccountHeaderBuilder()
            .withActivity(this)
            .withHeaderBackground(R.color.colorPrimary)
            .withSelectionListEnabled(false)
            .withProfileImagesClickable(false)
            .withCompactStyle(false)
            .withPaddingBelowHeader(false)
            .withDividerBelowHeader(true)

            .build();
    /**
     * Init the drawer
     */
    drawer = new DrawerBuilder()
            .withActivity(UserList.this)
            .withSelectedItem(-1L)
            .withActionBarDrawerToggle(true)
            .withAccountHeader(accountHeader) //set the AccountHeader we created earlier for the header
            .withCloseOnClick(true)
            .withInnerShadow(true)
            .withFullscreen(false)
            .withHeaderDivider(true)
            .withToolbar(toolbar)

            .addDrawerItems(new PrimaryDrawerItem().withSelectable(false).withName(R.string.app_name)
                    , new PrimaryDrawerItem().withSelectable(false).withName("Gallery").withIcon(R.drawable.ic_photo_library_black_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int i, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                            Intent intent=new Intent(UserList.this,GalleryActivity.class);
                            startActivity(intent);

                            return false;
                        }
                    })
                    , new PrimaryDrawerItem().withSelectable(false).withName("Search Any Story").withIcon(R.drawable.ic_search_blacknew_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int i, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                            Intent intent=new Intent(UserList.this,SearchUserActivity.class);
                            startActivity(intent);

                            return false;
                        }
                    })
                    , new PrimaryDrawerItem().withSelectable(false).withName("Share With Friends").withIcon(R.drawable.ic_share_blacknew_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int i, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                            shareApp();

                            return false;
                        }
                    }),
                    new PrimaryDrawerItem().withSelectable(false).withName("Logout").withIcon(R.drawable.ic_exit_to_app_black_24dp).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int i, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                            showLogoutDialog();
                            return false;
                        }
                    }))
            .withSavedInstance(savedInstanceState)
            .build();

}

@Override
public void onServiceConnected(ComponentName name, IBinder service) {
    // Wraps the binder in the interface and passes the Bundle returned by the call to
    // handlePurchaseResult, so the premium flag is refreshed on every connection; a
    // RemoteException is only printed.
    billingService = com.a.a.a.a.a_2.a(service);
    try {
        handlePurchaseResult(
                billingService.a(3,getPackageName(),"subs", (String) null));
    } catch (RemoteException ex) { ex.printStackTrace(); }
}

@Override
public void onServiceDisconnected(ComponentName name) {
    // Cleared so later calls see the service as gone.
    billingService = null;
}

    void goToHome()
    {
        // Starts the launcher as a new task and finishes this activity, leaving the app in the
        // background.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(i);
    }

    public void showPremiumDialog() {

        new PurchaseDialog(this, new PurchaseDialog.PurchaseListener() {
            @Override
            public void onPurchaseSelected() {
                launchPurchase();


            }
        }).show();
    }
    /**
     * Does nothing while the service is not connected. The BUY_INTENT from the returned Bundle is
     * started with request code 777 so onActivityResult can match the result; if it is absent,
     * nothing happens.
     */
    public void launchPurchase(){
        if (billingService != null) {
            try {
                Bundle req = billingService.a(
                        3,getPackageName(),"com.saver",
                        "subs", "app_buy");
                PendingIntent pendingIntent = req.getParcelable("BUY_INTENT");



                if (pendingIntent != null) {
                    startIntentSenderForResult(
                            pendingIntent.getIntentSender(),
                            777, new Intent(), 0, 0, 0);
                }

            } catch (RemoteException | IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with true to search by searchUserId into searchResults, or false to reload users; the
     * returned String is always null, and exceptions are only printed, leaving the list empty or
     * partly filled.
     */
    private class FetchUsersTask extends AsyncTask<Boolean, Integer, String> {

        String result;

        protected String loadUsers(Boolean... arg0) {
            try {
                if (arg0[0]) {
                    searchResults.clear();
                    searchResults.addAll(StoryFetcher.searchUsers(searchUserId));
                } else {
                    // Cleared and refilled on the background thread.
                    users.clear();
                    users.addAll(StoryFetcher.fetchUsers(UserList.this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void showUsers(String result) {
            progressBar.setVisibility(View.GONE);
            if (isSearching) {
                // A fresh adapter is built over the chosen list and set on the RecyclerView; an
                // empty list shows the no_story message.
                userAdapter = new UserAdapter(UserList.this, searchResults, profileImage, rootLayout, usernameView);
                if (searchResults.size() == 0) {
                    AppUtils.showToast(UserList.this, getString(R.string.no_story), Toast.LENGTH_LONG);
                }
            } else {
                userAdapter = new UserAdapter(UserList.this, users, profileImage, rootLayout, usernameView);
                if (users.size() == 0) {
                    AppUtils.showToast(UserList.this, getString(R.string.no_story), Toast.LENGTH_LONG);
                }
            }
            recyclerView.setAdapter(userAdapter);
        }

        @Override
        protected String doInBackground(Boolean... params) {
            return loadUsers(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showUsers(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and hidden again in showUsers.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
