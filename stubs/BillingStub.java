package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Stand-in for the store's in-app billing service, which is not rebuilt here: it answers unpaid;
 * only a test's own call to purchase() buys.
 */
public class BillingStub extends com.a.a.a.a.a_2 {
    final ArrayList<String> owned = new ArrayList<>();
    String payload;

    // bound for the app's intent, as on a phone with the store
    public BillingStub() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), this);
    }

    @Override
    public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
        return answer;
    }

    @Override
    public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        payload = developerPayload;
        Bundle answer = new Bundle();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("BUY"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** A test's purchase: records it and gives the purchase data that the store hands back. */
    public String purchase(String sku) {
        owned.add(sku);
        // Returns unsigned JSON holding only the product id, state and payload. The store's
        // purchase data also carries fields such as the order id, purchase time and token, and
        // comes with a signature.
        return "{productId:'" + sku + "',purchaseState:0,developerPayload:'" + payload + "'}";
    }
}
