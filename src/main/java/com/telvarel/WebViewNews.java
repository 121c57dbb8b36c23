/*
 * Activity that shows the news page in a WebView, loaded with a no-cache header so a stale copy is
 * not served.
 */
package com.telvarel;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewNews extends Activity
    {
    private WebView webView;
    private static final Map<String, String>
            header = new HashMap<String, String>();

    /**
     * Filled once when the class loads and shared by every instance.
     */
    static
        {
        header.put ("Cache-Control", " no-cache");
        }

    @Override
    protected void onCreate (Bundle savedInstanceState)
        {
        super.onCreate (savedInstanceState);
        this.setContentView (R.layout.web_view_news);
        webView = (WebView) findViewById (R.id.webview_news);
        webView.loadUrl (News.getUrlNews (), header);
        }

    }
