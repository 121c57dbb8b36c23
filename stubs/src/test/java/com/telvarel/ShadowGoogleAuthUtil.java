/*
 * Stand-in for the Google sign-in service of Play services under Robolectric (named in robolectric.properties):
 * the OAuth token of a Google account on the device is the one that the Drive stand-in (ServeurDrive)
 * accepts; an account that the device does not hold gets none.
 */
package com.telvarel;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account compte : AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE)) {
            // The scope is ignored: every held account gets one fixed token, unlike Play services,
            // which issues tokens per account and scope.
            if (compte.name.equals(accountName)) return ServeurDrive.JETON;
        }
        throw new GoogleAuthException("BadUsername");
    }
}
