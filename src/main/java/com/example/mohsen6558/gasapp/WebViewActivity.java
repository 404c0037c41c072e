package com.example.mohsen6558.gasapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the bank's fast-pay page of the unpaid bill, Global.PayURL, and keeps the pages it opens.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Global.PayURL);
        // Back on the main screen, its onRestart asks for the debt again.
        Global.NeedUpdateMoney = true;
    }
}
