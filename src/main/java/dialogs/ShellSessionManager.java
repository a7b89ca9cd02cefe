package dialogs;

import adb.ShellCallback;
import adb.ShellConnection;

import app.adb.ShellConnectionListener;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Who hears each connection's events: sessions in listeners, the service in serviceListeners.
 * Callers lock on the manager itself.
 */
public final class ShellSessionManager {
    public final HashMap<ShellConnection, LinkedList<ShellCallback>> listeners = new HashMap<>();
    public final HashMap<ShellConnection, LinkedList<ShellConnectionListener>> serviceListeners = new HashMap<>();

    public final synchronized void register(ShellConnection connection, ShellCallback callback) {
        listeners.computeIfAbsent(connection, c -> new LinkedList<>()).add(callback);
    }

    public final synchronized void register(ShellConnection connection, ShellConnectionListener listener) {
        serviceListeners.computeIfAbsent(connection, c -> new LinkedList<>()).add(listener);
    }
}
