// Stand-in for the shrunk library's thread and logging helper: D starts a named thread, x logs
// through android.util.Log.
package a1;

import android.util.Log;

public final class i_2 {
    // The library's logger
    public static final i_2 b = new i_2(null, "LogcatReader");

    // The thread D started (null for the logger)
    public final Thread thread;
    public final String tag;

    private i_2(Thread thread, String tag) {
        this.thread = thread;
        this.tag = tag;
    }

    // Starts the runnable on a new thread with the given name. The int is the shrunk library's
    // mask of parameters left at their defaults (started, not a daemon, normal priority), which
    // is what this always does.
    public static i_2 D(String name, Runnable runnable, int defaultsMask) {
        Thread thread = new Thread(runnable, name);
        thread.start();
        return new i_2(thread, name);
    }

    // Logs the message at the given android.util.Log priority under the logger's tag.
    public static void x(i_2 logger, int priority, String message) {
        Log.println(priority, logger.tag, message);
    }
}
