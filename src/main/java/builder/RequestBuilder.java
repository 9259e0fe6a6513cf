/*
 * Base builder whose constructor takes a Context and keeps nothing.
 */
package builder;

import android.content.Context;

/**
 * Base of ResponseListenerRequestBuilder.
 */
public class RequestBuilder {
  public RequestBuilder(Context context) {
  }
}
