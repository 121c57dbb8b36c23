/*
 * Shows the model's current URL in a WebView. The plain WebViewClient keeps link navigation inside
 * the view, and the URL is reloaded on every resume, so coming back to the activity shows the
 * model's latest URL.
 */
package com.telvarel;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Affiche dans une fenetre web l'URL courante du modele
 */
public class TelvarelWebActivity extends Activity {
    private static final Logger logger = Logger.getLogger(TelvarelWebActivity.class);
    public static TelvarelWebActivity telvarelWebActivity;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static reference to the last created instance, replaced on each onCreate.
        telvarelWebActivity = this;
        setContentView(R.layout.web);
        webView = (WebView) findViewById(R.id.web);
        WebViewClient webViewClient = new WebViewClient();
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final ModeleCartes modele = ModeleCartes.getInstance();
        webView.loadUrl(modele.getUrlCour());
    }
}
