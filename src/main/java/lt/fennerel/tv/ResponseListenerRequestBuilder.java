/*
 * Adds a chainable setter that stores a ResponseListener on the request builder and returns the
 * same builder.
 */
package lt.fennerel.tv;

import android.content.Context;

import builder.RequestBuilder;
import listener.ResponseListener;

public class ResponseListenerRequestBuilder extends RequestBuilder {

  private ResponseListener responseListener;

  public ResponseListenerRequestBuilder(Context context) {
    super(context);
  }

  public RequestBuilder withResponseListener(ResponseListener responseListener) {
    this.responseListener = responseListener;
    return this;
  }


}
