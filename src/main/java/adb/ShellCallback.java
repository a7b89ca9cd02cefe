package adb;

import java.io.IOException;

/** A session's view of an ADB shell connection. */
public interface ShellCallback {
    KeyHolder getKeyHolder();

    void onConnectionFailed(ShellConnection connection);

    void onShellBusy(ShellConnection connection);

    void onError(ShellConnection connection, IOException error);

    void onConnected(ShellConnection connection);

    void onClosed(ShellConnection connection);

    void onOutput(ShellConnection connection, String output);

    void onStateChanged(ShellConnection connection, ShellConnection.State state);
}
