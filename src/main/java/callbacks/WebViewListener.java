package callbacks;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Told by LoggingWebViewClient about load errors and scale changes of the portal.
 */
public interface WebViewListener {
    void onError(WebView view, WebResourceRequest request, WebResourceError error);

    void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse response);

    void onScaleChanged(WebView view, float oldScale, float newScale);
}
