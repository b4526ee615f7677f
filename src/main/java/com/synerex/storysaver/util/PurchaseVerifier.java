/*
 * Decides from the purchase data JSON string returned by the store whether premium may be granted.
 */
package com.synerex.storysaver.util;

import org.json.JSONObject;

public class PurchaseVerifier {

    /** True unless the purchase data parses, is purchased and carries the payload that the app sent. */
    public static boolean isInvalid(String purchaseData) {
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            // Example: "{purchaseState:0,developerPayload:'app_buy'}" gives false.
            // "{purchaseState:0}" gives true because its payload reads as empty, and a missing
            // state reads as -1, which also gives true.
            return purchase.optInt("purchaseState", -1) != 0 || !"app_buy".equals(purchase.optString("developerPayload"));
        } catch (Exception e) {
            return true;
        }
    }
}
