/*
 * Turns Play Billing integer codes into readable names for logging: one method maps purchase
 * states, the other the response code of a BillingResult. Both are plain switches with no state.
 */
package com.telvarel.subscriptions;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public class SubscriptionUtils {
    public static String purchaseStateAsString(@Purchase.PurchaseState int purchaseState) {
        // The cases follow the Purchase.PurchaseState values; any other value returns UNKNOWN
        // STATE instead of throwing.
        switch (purchaseState) {
            case 0:
                return "UNSPECIFIED STATE";
            case 1:
                return "PURCHASED";
            case 2:
                return "PENDING";
            default:
                return "UNKNOWN STATE";
        }
    }

    public static String billingResponseCodeAsString(BillingResult billingResult) {

        // billingResult must be non-null; any code outside -3 to 8 falls to the default and also
        // reads UNKNOWN STATE.
        switch (billingResult.getResponseCode()) {
            case -3:
                return "SERVICE_TIMEOUT";
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case -1:
                return "SERVICE_DISCONNECTED";
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            default:
                return "UNKNOWN STATE";
        }
    }
}
