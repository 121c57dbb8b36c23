/*
 * Stand-in for the device's Google account and for the Play services account picker under Robolectric: the
 * account is put on the device as its owner would in the system settings, and the picker that the app starts
 * (GoogleAccountCredential.newChooseAccountIntent) answers with the account the user taps.
 */
package com.telvarel;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowActivity;

final class CompteGoogle {

    static final Account COMPTE = new Account("randonneur@gmail.com", "com.google");

    private CompteGoogle() {}

    static void ajouterALAppareil(Context context) {
        shadowOf(AccountManager.get(context)).addAccount(COMPTE);
    }

    /** The picker that the activity started for a result: the user taps the first account of an allowed type. */
    static void choisir(Activity activite) {
        ShadowActivity.IntentForResult selecteur = shadowOf(activite).getNextStartedActivityForResult();
        if (selecteur == null || !"com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(selecteur.intent.getAction())) {
            throw new AssertionError("no account picker started: " + (selecteur == null ? null : selecteur.intent));
        }
        // Only the first allowed type's first account is taken, with no choice shown; Play
        // services' picker lists every allowed type's accounts for the user to choose.
        String type = selecteur.intent.getStringArrayExtra("allowableAccountTypes")[0];
        Account compte = AccountManager.get(activite).getAccountsByType(type)[0];
        shadowOf(activite).receiveResult(selecteur.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, compte.name).putExtra(AccountManager.KEY_ACCOUNT_TYPE, compte.type));
    }
}
