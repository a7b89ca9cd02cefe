package adb;

import com.dramerix.lm1.main.ShellSession;
import com.dramerix.lm1.utils.BaseClass;

/** Runs on the UI thread with a session's shell output; mode 1 shows it as a toast. */
public final class OutputTask implements Runnable {
    public final int mode;
    public final ShellSession session;
    public final String output;

    public OutputTask(int mode, ShellSession session, String output) {
        this.mode = mode;
        this.session = session;
        this.output = output;
    }

    @Override
    public final void run() {
        if (mode == 1) BaseClass.AppResources.showToast(output);
    }
}
