/*
 * WebView client whose only addition is hiding Main_Activity's progress dialog once a page
 * finishes loading; page start gets the default handling unchanged.
 */
package raldafen.com;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MainWebViewClient extends WebViewClient {
    final Main_Activity activity;

    MainWebViewClient(final Main_Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.hideProgressDialog();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
}
