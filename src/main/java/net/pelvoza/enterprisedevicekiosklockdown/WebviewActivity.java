/*
 * Shows one web page in a WebView with JavaScript enabled, loads clicked links in the same view,
 * and covers each page load with a progress dialog that the user cannot cancel. onCreate builds
 * the dialog before it attaches the WebViewClient. The client shows the dialog in onPageStarted
 * and dismisses it in onPageFinished or onReceivedError. The action-bar back arrow closes the
 * screen, and onDestroy dismisses a dialog that is still up.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.settings.DeviceUtil;

import androidx.appcompat.app.AppCompatActivity;

public class WebviewActivity extends AppCompatActivity {
    WebView webView;
    ProgressDialog progressDialog;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The screen stays on unless the "screen_timeout" setting is true; when the setting is
        // absent, the default of false keeps the screen on.
        if(!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        webView  = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The dialog must exist before the client is attached and before loadUrl, because
        // onPageStarted calls show() on it without a null check.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only a dialog that is actually showing is dismissed, and any exception from
                // dismiss is printed instead of thrown.
                if (progressDialog != null&& progressDialog.isShowing()){
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    progressDialog.show();
                }catch (Exception ex){ex.printStackTrace();}

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Dismissing here on a load error keeps the dialog from staying up when a page
                // fails.
                if(progressDialog.isShowing()){
                    try {
                        progressDialog.dismiss();
                    }catch (Exception ex){ex.printStackTrace();}
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("Url"," Url : "+url);
                webView.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl("https://portal.example/registration_mobile.php");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Take appropriate action for each action item click
        switch (item.getItemId())
        {
            // Every item returns true, so no menu click reaches the superclass.
            case android.R.id.home:
                // app icon in action bar clicked; close this screen
                finish();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity
        // window it belongs to.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
