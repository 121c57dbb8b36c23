/*
 * Stand-in for Facebook's sign-in screen (com.facebook.FacebookActivity, which needs Facebook's app or site): after
 * the user's click on a Facebook button, it answers the login that the screen started, as Facebook does when the
 * user accepts: an access token with the permissions asked, which the account server's stand-in knows as that
 * Facebook user's (ServeurComptes.facebook). Used by tests only.
 */
package com.telvarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import java.util.UUID;

import org.robolectric.shadows.ShadowActivity;

final class ConnexionFacebook {

    private ConnexionFacebook() {}

    /** The Facebook user of this e-mail accepts the login that the screen started; returns the Facebook screen's intent. */
    static Intent accepter(Activity ecran, ServeurComptes comptes, String email) {
        ShadowActivity.IntentForResult demande = shadowOf(ecran).getNextStartedActivityForResult();
        LoginClient.Request requete = demande.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        String jeton = UUID.randomUUID().toString();
        comptes.facebook.put(jeton, email);
        // The e-mail stands as user id, where Facebook gives its own user id, and all permissions
        // asked are granted, whereas Facebook's user may decline some.
        AccessToken acces = new AccessToken(jeton, requete.getApplicationId(), email, requete.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        shadowOf(ecran).receiveResult(demande.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(requete, acces)));
        return demande.intent;
    }
}
