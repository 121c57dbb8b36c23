/*
 * Opens a login page in a WebView and watches navigation for the redirect that carries the user's
 * identifier. Once the identifier is found, it is stored through EspaceLoisir only if none is set
 * yet, shown in a toast, and the activity closes. Two override paths handle the two WebViewClient
 * callbacks: an "idign:" scheme URL, and a URL containing "/id_ign/".
 */
package com.telvarel;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class WebViewIdIgn extends Activity
    {
    private WebView
            webView;
    Activity
            activity;
    String
            chIdIGN;
    private static final String
            urlIdIGN = "https://ignrando.fr/fr/customer/mobile/login?callback=idign%3A";

    @Override
    protected void onCreate (Bundle savedInstanceState)
        {
        super.onCreate (savedInstanceState);
        this.setContentView (R.layout.web_view_id_ign);
        activity = this;
        chIdIGN = null;
        webView = (WebView) findViewById(R.id.webview_idign);
        webView.setWebViewClient (new WebViewClientIdIgn ());
        webView.loadUrl (DialogueSaisieIdIgn.getUrlLogin ());
        }

    private class WebViewClientIdIgn extends WebViewClient
        {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view_local, String url)
            {
            // For example, "idign:abc" yields "abc". Returning true keeps the WebView from trying
            // to load the custom scheme.
            if (url.startsWith ("idign:"))
                {
                //le ident ig de rando.fr
                chIdIGN = url.substring ("idign:".length ());
                Toast.makeText (TelvarelActivity.telvarelActivity, chIdIGN, Toast.LENGTH_SHORT).show ();
                EspaceLoisir.getInstance().setIdIGNifEmpty (chIdIGN);
                activity.finish ();
                return true;
                }
            // Returning false lets the WebView load ordinary pages of the login flow itself.
            return false; // then it is not handled by default action
            }

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request)
            {
            // The identifier is the last path segment; for example, ".../id_ign/XYZ" yields "XYZ".
            if (request.getUrl().toString ().contains ("/id_ign/"))
                {
                request.toString ();
                WebViewIdIgn.this.chIdIGN =
                        request.getUrl ().getLastPathSegment ();
                EspaceLoisir.getInstance().setIdIGNifEmpty (WebViewIdIgn.this.chIdIGN);
                Toast.makeText (TelvarelActivity.telvarelActivity, chIdIGN, Toast.LENGTH_SHORT).show ();
                activity.finish ();
                return true;
                }
            else
                return false;
            }
        }
    }
