// Stand-in for the Play Integrity IntegrityManagerFactory (l2.b_2; not served here).
package l2;

import android.content.Context;

public final class b_2 {
    private b_2() {
    }

    /** create(context) */
    public static c_2 a(Context context) {
        return new c_2(context);
    }
}
