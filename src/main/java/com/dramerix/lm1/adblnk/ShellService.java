/*
 * Bound service that tracks live shell connections and stops itself when none remain. The
 * connection callbacks store a connected connection under the fixed key "localhost:5555" and
 * remove that key on failure or disconnect, so at most one connection is tracked at a time.
 * Clients bind to receive the LocalBinder, whose service field hands back this instance.
 */
package com.dramerix.lm1.adblnk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import adb.KeyHolder;
import adb.ShellConnection;
import app.adb.ShellConnectionListener;
import dialogs.ShellSessionManager;

import java.io.IOException;
import java.util.HashMap;

public class ShellService extends Service implements ShellConnectionListener {
	public final LocalBinder binder = new LocalBinder();
	public final ShellSessionManager shellSessions = new ShellSessionManager();
	public final HashMap<String, ShellConnection> connections = new HashMap<>();

	@Override
	public final void onConnecting(ShellConnection connection) {
	}

	@Override
	public final void onConnectionFailed(ShellConnection connection, IOException error) {
		// Removing by the fixed key drops whatever connection is stored, whichever one reported
		// the failure. With the map then empty, the service stops itself.
		connections.remove("localhost:5555");
		if (connections.isEmpty()) {
			stopSelf();
		}
	}

	@Override
	public final void onData(ShellConnection connection, String data) {
	}

	@Override
	public final void onResult(ShellConnection connection, ShellConnection.ResultHandler resultHandler) {
	}

	@Override
	public final void onConnected(ShellConnection connection) {
		// A later connection replaces the earlier one under the same key.
		connections.put("localhost:5555", connection);
	}

	@Override
	public final void onDisconnected(ShellConnection connection) {
		connections.remove("localhost:5555");
		if (connections.isEmpty()) {
			stopSelf();
		}
	}

	@Override
	public final KeyHolder getKeyHolder() {
		return null;
	}

	@Override
	public final void onStreamClosed(ShellConnection connection) {
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return binder;
	}

	public final class LocalBinder extends Binder {
		public final ShellService service = ShellService.this;
	}
}
