package app.adb;

import adb.KeyHolder;
import adb.ShellConnection;

import java.io.IOException;

/** The service's view of an ADB shell connection. */
public interface ShellConnectionListener {
    void onConnecting(ShellConnection connection);

    void onConnectionFailed(ShellConnection connection, IOException error);

    void onData(ShellConnection connection, String data);

    void onResult(ShellConnection connection, ShellConnection.ResultHandler resultHandler);

    void onConnected(ShellConnection connection);

    void onDisconnected(ShellConnection connection);

    KeyHolder getKeyHolder();

    void onStreamClosed(ShellConnection connection);
}
