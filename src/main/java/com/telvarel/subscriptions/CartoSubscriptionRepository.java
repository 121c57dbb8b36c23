/*
 * Saves and reads back the purchase time of the Carto subscription in a private SharedPreferences
 * file. Both methods are static and share one preferences object opened when the class is first
 * loaded.
 */
package com.telvarel.subscriptions;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.telvarel.TelvarelApplication;
import com.telvarel.Logger;

import java.util.Date;

public class CartoSubscriptionRepository {
    private static final Logger logger = Logger.getLogger(CartoSubscriptionRepository.class);

    private static final String CARTO_SUBSCRIPTION_PREFERENCE_NAME = "CartoSubscription";
    private static final String PURCHASE_TIME = "PurchaseTime";

    /**
     * Runs during class initialization, so TelvarelApplication.getInstance() must already be set
     * when this class is first used.
     */
    private static final SharedPreferences sharedPreferences = TelvarelApplication.getInstance().getApplicationContext()
            .getSharedPreferences(CARTO_SUBSCRIPTION_PREFERENCE_NAME, Context.MODE_PRIVATE);

    public static void create(Purchase purchase) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long purchaseTime = purchase.getPurchaseTime();
        editor.putLong(PURCHASE_TIME, purchaseTime);
        editor.apply();
        logger.debug("SUBSCRIPTION", "Saved Carto purchase date: " + purchaseTime);
    }

    public static Date read() {
        // With nothing saved, the default 0 gives the epoch date rather than null.
        long purchaseTime = sharedPreferences.getLong(PURCHASE_TIME, 0);
        return new Date(purchaseTime);
    }
}
