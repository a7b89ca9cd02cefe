package shell;

import adb.KeyHolder;
import adb.ShellCallback;
import adb.ShellConnection;

import android.util.Log;

import dialogs.ShellSessionManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Runs command lines in an ADB shell on localhost:5555 without any UI, then "exit". It is its own
 * session and runs the connection on the calling thread.
 */
public final class ShellCommandTask implements Runnable, ShellCallback {
    public final String command;
    // true: a shell that cannot be reached or refuses the key is logged as a warning (launchIntent,
    // whose Home press otherwise fails without a trace); false: such a failure stays silent.
    public final boolean reportFailure;
    public final ShellSessionManager sessions = new ShellSessionManager();
    public final ShellConnection connection = new ShellConnection(sessions);

    public ShellCommandTask(String command, boolean reportFailure) {
        this.command = command;
        this.reportFailure = reportFailure;
    }

    @Override
    public final void run() {
        sessions.register(connection, this);
        connection.connect();
    }

    @Override
    public final KeyHolder getKeyHolder() {
        return KeyHolder.getInstance();
    }

    @Override
    public final void onConnected(ShellConnection connection) {
        for (String line : command.split("\n")) {
            connection.pendingWrites.add((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        connection.pendingWrites.add("exit\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public final void onConnectionFailed(ShellConnection connection) {
        if (reportFailure) Log.w("LM_WOLF", "ADB shell not reachable: " + command);
    }

    @Override
    public final void onShellBusy(ShellConnection connection) {
        if (reportFailure) Log.w("LM_WOLF", "ADB key not authorised: " + command);
    }

    @Override
    public final void onError(ShellConnection connection, IOException error) {
        connection.close();
    }

    @Override
    public final void onClosed(ShellConnection connection) {
        // The connection has already closed its link when the shell ended.
    }

    @Override
    public final void onOutput(ShellConnection connection, String output) {
    }

    @Override
    public final void onStateChanged(ShellConnection connection, ShellConnection.State state) {
    }
}
