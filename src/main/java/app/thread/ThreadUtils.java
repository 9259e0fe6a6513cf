/*
 * Tells whether the calling thread is the main thread by comparing its looper with the main
 * looper.
 */
package app.thread;

import android.os.Looper;

public abstract class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
