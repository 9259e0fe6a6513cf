/*
 * Wraps the WebView's chrome callbacks so each one is written to the debug log and then handed to
 * the default WebChromeClient behaviour, leaving page handling as the platform would do it.
 * Console messages are the one exception: they are logged with their source and line and then
 * reported as handled instead of being passed on. No state is kept between calls, so one instance
 * can serve any number of WebViews.
 */
package lt.fennerel.tv;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.log.Logger2;

class LoggingWebChromeClient extends WebChromeClient {

  @Override
  public void getVisitedHistory(ValueCallback<String[]> callback) {
      // The callback is only stringified for the log; the default implementation decides what, if
      // anything, it receives.
      Logger2.debug(callback.toString() + " getVisitedHistory");
      super.getVisitedHistory(callback);
    }

    @Override
    public void onCloseWindow(WebView window) {
        Logger2.debug(window.toString() + " onCloseWindow");
        super.onCloseWindow(window);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger2.debug(consoleMessage.message() + " -- From line " +
                consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
        // Returning true marks the message as handled, so WebView's own console reporting is
        // skipped for it.
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Logger2.debug(view.toString() + " onCreateWindow isdialog:" + isDialog +
                " isuserGesture:" + isUserGesture + " resultMsg:" + resultMsg);
        // The result comes from the default implementation; nothing here creates a WebView or
        // sends resultMsg.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onHideCustomView() {

      Logger2.debug(" onHideCustomView");
      super.onHideCustomView();
    }

  @Override
  public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
    Logger2.debug(view.toString() + " onJsBeforeUnload " + url + " " + message + " jsresult:" + result);

    // Whether the unload dialog is shown is left to the default result.
    return super.onJsBeforeUnload(view, url, message, result);
  }

  @Override
  public boolean onJsTimeout() {
      Logger2.debug(" onJsTimeout");
      return super.onJsTimeout();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {

        // getOrigin returns a Uri, logged as text; the grant or denial is left to the default
        // implementation.
        Logger2.debug(request.getOrigin().toString() + " onPermissionRequest");
        super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
      Logger2.debug(request.getOrigin().toString() + " onPermissionRequestCanceled");
      super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress runs from 0 to 100 and this fires repeatedly during one load, so each page
        // writes several log lines.
        Logger2.debug(view.toString() + " onProgressChanged " + newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        Logger2.debug(view.toString() + " onReceivedIcon");
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The title is appended straight after the callback name with no separator.
        Logger2.debug(view.toString() + " onReceivedTitle" + title);
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        Logger2.debug(view.toString() + " onReceivedTouchIconUrl " + url + " " + precomposed);
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        Logger2.debug(view.toString() + " onRequestFocus");
        super.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      // Both the view and the callback are stringified, so both must be non-null for the log line
      // to be built.
      Logger2.debug(view.toString() + " onShowCustomView callback " + callback.toString());
      super.onShowCustomView(view, callback);
    }



}
