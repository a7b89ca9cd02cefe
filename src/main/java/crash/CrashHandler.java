package crash;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught throwable under "LM_WOLF". Built with a Context, it then hands the throwable on
 * to the handler that was the default before it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        previous = null;
    }

    public CrashHandler(Context context) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override public final void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("LM_WOLF", "Uncaught exception in " + thread.getName(), throwable);
        if (previous != null) previous.uncaughtException(thread, throwable);
    }
}
