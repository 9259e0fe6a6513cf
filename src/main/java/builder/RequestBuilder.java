package builder;

import android.content.Context;

/**
 * Base of ResponseListenerRequestBuilder.
 */
public class RequestBuilder {
  protected final Context context;

  public RequestBuilder(Context context) {
    this.context = context;
  }
}
