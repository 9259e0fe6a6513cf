package callbacks;

import android.webkit.WebView;

/**
 * Told by LoggingWebViewClient about each resource the portal loads.
 */
public interface ResourceLoadListener {
    void onLoadResource(WebView view, String url);
}
