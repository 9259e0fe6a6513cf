package lt.fennerel.tv;

import android.net.Uri;
import android.text.TextUtils;

public abstract class UriUtils {
    public static Uri toUri(String uriString)
    {
        // A null or empty string gives Uri.EMPTY, never null.
        if ( TextUtils.isEmpty(uriString) ) return Uri.EMPTY;
        if ( !uriString.startsWith("http")) uriString = "http://" + uriString;
        return Uri.parse(uriString);
    }
}
