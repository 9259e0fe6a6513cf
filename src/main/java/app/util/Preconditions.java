/*
 * Guard methods that throw when a condition fails: IllegalStateException for a wrong thread or a
 * false state, and NullPointerException for a null reference.
 */
package app.util;

import app.thread.ThreadUtils;

public abstract class Preconditions {

    public static void assertNotOnMainThread() {
        checkNotOnMainThread("Must not be called on the main application thread");
    }

    /**
     * Throws when ThreadUtils reports the main thread, so blocking work can refuse to run there.
     */
    public static void checkNotOnMainThread(String message) {
        if (ThreadUtils.isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Returns its argument typed as Object, so callers must cast, as ObjectHelpers does for the
     * target.
     */
    public static Object checkNotNull(Object reference) {
        if(reference == null) {
            throw new NullPointerException("null reference");
        } else {
            return reference;
        }
    }

    /**
     * The message goes through String.valueOf, so a null message gives the text "null".
     */
    public static Object checkNotNullWithMessage(Object reference, Object message) {
        if(reference == null) {
            throw new NullPointerException(String.valueOf(message));
        } else {
            return reference;
        }
    }

    public static void checkState(boolean expression, Object message) {
        if(!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

}
