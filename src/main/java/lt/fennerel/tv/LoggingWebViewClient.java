/*
 * Routes navigation, errors, resource loads and unhandled remote keys for a WebView that runs an
 * embedded web app. Navigation to local file URLs or to hosts containing the fixed domain fragment
 * stays inside the WebView; any other URL is handed to another app through an ACTION_VIEW intent.
 * HTTP and load errors and scale changes go to the WebViewListener, and every resource load goes
 * to the ResourceLoadListener, both given to the constructor. Key events the page did not consume
 * are remapped and replayed into page JavaScript as key-down and key-up calls, with lastKeyEvent
 * pairing each key up with its key down. Most other callbacks only log and defer to the defaults.
 */
package lt.fennerel.tv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import callbacks.ResourceLoadListener;
import callbacks.WebViewListener;
import app.log.Logger2;

class LoggingWebViewClient extends WebViewClient {

    /**
     * Receives scale changes as well as load and HTTP errors.
     */
    private WebViewListener errorListener;
    private ResourceLoadListener resourceListener;
    /**
     * Last key down seen by onUnhandledKeyEvent; cleared once its matching key up has been
     * forwarded.
     */
    private KeyEvent lastKeyEvent = null;

  private boolean isInternalUrl(String url) {
    Uri uri = Uri.parse(url);
    if ("file".equalsIgnoreCase(uri.getScheme())) {
      String authority = uri.getAuthority();
      return authority == null || authority.isEmpty();
    }
    String host = uri.getHost();
    return host != null && host.contains(".exampletv.");
  }

    @Override
    public boolean shouldOverrideUrlLoading (WebView view, String url) {
        Logger2.debug(view.toString() + " shouldOverrideUrlLoading string:" + url);
        // Returning false lets the WebView load the URL itself.
        if(isInternalUrl(url)) return  false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
          // No options bundle is passed; if no installed app can open the URL, only a warning is
          // logged.
          ContextCompat.startActivity(view.getContext(), intent, null);
        } catch (ActivityNotFoundException ex) {
          Logger2.warn("No app opens " + url);
        }
        // True is returned even when no app opened the URL, so the WebView never loads an external
        // link itself.
        return true;
      }

    @Override
    public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
      Logger2.debug(request.getMethod() + " " + view.toString() + " shouldOverrideUrlLoading request:" + request.getUrl().toString());

      if(isInternalUrl(request.getUrl().toString())) {
        Logger2.debug(view.getSettings().getDefaultZoom() +  " we are handling the request:" + request.getUrl().toString());
        return false;
      }
        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl() );
        try {
          ContextCompat.startActivity(view.getContext(), intent, null);
        } catch (ActivityNotFoundException ex) {
          Logger2.warn("No app opens " + request.getUrl());
        }
        return true;
      }

      @Override
      public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Logger2.debug(url + " " + isReload + " doUpdateVisitedHistory:" + view.getAccessibilityClassName() + " " + view.getContentHeight());
        super.doUpdateVisitedHistory(view, url, isReload);
      }

      @Override
      public void onFormResubmission(WebView view, Message dontResend, Message resend) {

        Logger2.debug(dontResend + " " + resend +  " onFormResubmission:" + view.getAccessibilityClassName() + " " + view.getContentHeight());

        super.onFormResubmission(view, dontResend, resend);
      }

      @Override
      public void onLoadResource(WebView view, String url) {

        // local resources skip the default handling
        if(!url.contains("127.0.0.1")) {
          // Loopback URLs skip only the default handling; the listener below still hears about
          // every resource.
          super.onLoadResource(view, url);
        }
        // Called for every resource URL, after the optional default handling.
        resourceListener.onLoadResource(view,url);
      }

      @Override
      public void onPageCommitVisible(WebView view, String url) {
        Logger2.debug(url + " onPageCommitVisible:" + view.getScrollX() + " " + view.getScrollY() + " resolution: " + view.getWidth() + " x " + view.getHeight());

        super.onPageCommitVisible(view, url);

      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // Set on every finished load, so a WebView hidden by other code becomes visible again when
        // a page finishes.
        view.setVisibility(View.VISIBLE);
        Logger2.debug(url + " onPageFinished:" + view.getAccessibilityClassName() + " " + view.getContentHeight());
        super.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {

        Logger2.debug(url + " onPageStarted:" + view.getAccessibilityClassName() + " " + view.getContentHeight());
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {

        Logger2.debug(request.getHost() + " " + request.toString() + " onReceivedClientCertRequest:" + view.getAccessibilityClassName() + " " + view.getContentHeight());
        super.onReceivedClientCertRequest(view, request);
      }

      public LoggingWebViewClient(WebViewListener errorListener, ResourceLoadListener resourceListener) {
        this.errorListener = errorListener;
        this.resourceListener = resourceListener;
      }
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        Logger2.debug(request.getUrl().toString() + " "+ request.getMethod() + " onReceivedError:" + error.getDescription() + " " + error.getErrorCode());
        // isForMainFrame tells a failed page from a failed subresource; both reach the listener
        // below.
        Logger2.debug("isformainFrame:" + request.isForMainFrame() + " isRedirect " + request.isRedirect() + " hasgesture:" + request.hasGesture() + " getRequestHeaders values" + request.getRequestHeaders().values());
        super.onReceivedError(view, request, error);
        if(errorListener != null) {
          // The listener is told after default handling; a null listener means errors are only
          // logged.
          errorListener.onError(view, request, error);
        }
      }
      @Override
      public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Logger2.debug(realm + " " + host + " " + handler.toString() + " onReceivedHttpAuthRequest:" + view.getAccessibilityClassName() + " " + view.getContentHeight());
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        Logger2.debug(request.getUrl() + " " + response.toString() + " " + response.getReasonPhrase()   + " onReceivedHttpError:" + view.getAccessibilityClassName() + " " + view.getContentHeight() );
        super.onReceivedHttpError(view,request,response);
        if(errorListener != null) {
          errorListener.onHttpError(view, request, response);
        }
      }
      @Override
      public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        Logger2.debug(realm + " " + account + " " + args + " onReceivedLoginRequest:" + view.getAccessibilityClassName() + " " + view.getContentHeight());
        super.onReceivedLoginRequest(view, realm, account, args);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger2.debug(error.getUrl() + " " + error.toString() + " " + handler.toString() + " onReceivedSslError:" + view.getAccessibilityClassName() + " " + view.getContentHeight());
        // The handler is left to the default implementation, which cancels the load, so the
        // certificate error is logged but the page does not load.
        super.onReceivedSslError(view, handler, error);
      }

      @Override
      public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Logger2.debug(detail.didCrash() + " " + detail.toString() + " onRenderProcessGone:" + view.getAccessibilityClassName() + " " + view.getContentHeight());

        // The default result of false tells WebView the lost renderer was not handled by the app.
        return super.onRenderProcessGone(view, detail);
      }

      @Override
      public void onScaleChanged(WebView view, float oldScale, float newScale) {

        Logger2.warn(oldScale + " " + newScale + " onScaleChanged:" + view.getAccessibilityClassName() + " contentheight:" + view.getContentHeight() + " height: " + view.getHeight());
        Logger2.warn(oldScale + " " + newScale + " onScaleChanged scaleX:" + view.getScaleX() + " scaleY: " + view.getScaleY() + " scale:" + view.getScale());
        super.onScaleChanged(view, oldScale, newScale);

        // Forwarded after the default handling, with the old and new scale factors.
        errorListener.onScaleChanged(view, oldScale, newScale);
      }

      @Override
      public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        Logger2.debug(cancelMsg + " onTooManyRedirects:" + continueMsg + " " + view.getAccessibilityClassName() + " " + view.getContentHeight());
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
      }

      @Override
      public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
          Logger2.debug(event.getKeyCode() + " onUnhandledKeyEvent:" + view.getAccessibilityClassName() + " " + view.getContentHeight() +" view.hasFocus()="
            + view.hasFocus() + " Key Event: " + event.getKeyCode() + " Action: " + DeviceUtils.keyActionName(event));
          // A key down is always stored, even when a later key up of another key never arrives.
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // remember the key down so the matching key up is forwarded too
            this.lastKeyEvent = event;
          }
          // Key downs are always forwarded. A key up is forwarded only when it matches the stored
          // key down, so down 22 then up 22 sends both, while down 22 then up 23 sends only the
          // down and leaves 22 stored. Other actions skip this block.
          if ( (event.getAction() == KeyEvent.ACTION_DOWN) ||
            (event.getAction() == KeyEvent.ACTION_UP && this.lastKeyEvent != null && event.getKeyCode() == this.lastKeyEvent.getKeyCode())) {

            Logger2.debug("onUnhandledKeyEvent:: event.getKeyCode()="+event.getKeyCode()+"; event.getAction()="+ event.getAction());
            // The device key code is translated before being given to the page.
            int keyCode = DeviceUtils.mapKeyCode(event.getKeyCode());
            Logger2.debug("sending key event %s with new code %s", event.getKeyCode(), keyCode);

            // Builds a KeyEvent object in the page with keyCode and extendedKeyCode both set to
            // the mapped code, then calls the page-global __keyup or __keydown, which the loaded
            // page has to define.
            String jsCode = "var androidKeyEvent = new KeyEvent();  androidKeyEvent.keyCode = " + keyCode + "; ";
            jsCode        += " androidKeyEvent.extendedKeyCode = " + keyCode + "; ";
            if (event.getAction() == KeyEvent.ACTION_UP) {
              jsCode    += " androidKeyEvent.keyup = true; ";
              jsCode    += " androidKeyEvent.keydown = false; ";
              jsCode    += " __keyup(androidKeyEvent); ";

              // reset after key up
              this.lastKeyEvent = null;
            } else if(event.getAction() == KeyEvent.ACTION_DOWN) {
              jsCode    += " androidKeyEvent.keyup = false; ";
              jsCode    += " androidKeyEvent.keydown = true; ";
              jsCode    += " __keydown(androidKeyEvent); ";
            }

            // No result callback, so the script's return value is ignored.
            view.evaluateJavascript(jsCode, null);
          }
          // The default handling still runs after the page has been given the key.
          super.onUnhandledKeyEvent(view, event);
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
          // Null means no request is served from here; the WebView fetches everything itself.
          return null;
      }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
      // The default answer decides whether the WebView keeps the key; it is only logged and
      // returned unchanged.
      boolean rv = super.shouldOverrideKeyEvent(view, event);
      Logger2.debug(event.getKeyCode() + " shouldOverrideKeyEvent:" + view.getAccessibilityClassName() + " " + view.getContentHeight() + " Result: " + rv);

      return rv;
    }
}
