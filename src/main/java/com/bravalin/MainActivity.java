/*
 * Shows the host page in one WebView built in code and gives the page's JavaScript a JSCallBack
 * bridge under the name JSCallBack. The bridge reports messages back through a lambda that sets
 * inGame, and inGame decides what Back does: either leave the activity, or drop the game view and
 * reload the host page. A folder chosen in the picker under request code 811 gets a lasting read
 * and write grant before the page is sent goQQCall(1).
 */
package com.bravalin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.bravalin.config.DuobConfig;

/**
 * The start: a full-screen WebView showing the host page, which drives the app through JSCallBack.
 */
public class MainActivity extends AppCompatActivity {
    private WebView webView;
    private DuobConfig app;
    /** Set when runApk shows an unpacked game instead of the host page. */
    private boolean inGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DuobConfig) getApplication();
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());
        // Only the message "yx" sets inGame; any other message clears it.
        webView.addJavascriptInterface(new JSCallBack(this, webView, app, msg -> inGame = "yx".equals(msg)), "JSCallBack");
        webView.loadUrl(app.getHostUrl());
    }

    @Override
    public void onBackPressed() {
        if (!inGame) {
            super.onBackPressed();
            return;
        }
        // Back inside a game never finishes the activity; it restores portrait, leaves full screen
        // and reloads the host page.
        inGame = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView.loadUrl(app.getHostUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 811: the folder that gotoQQ's picker returned
        if (requestCode == 811 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            webView.loadUrl("javascript:goQQCall(1)");
        }
    }
}
