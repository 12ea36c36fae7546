/*
 * Returning false for every URL keeps link navigation inside the WebView instead of handing it to
 * another app.
 */
package kr.teltevex.compass;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class NoNavWebViewClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }
}
