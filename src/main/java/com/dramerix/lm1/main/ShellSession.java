/*
 * Runs a shell command over an ADB connection to localhost:5555 that a bound ShellService owns and
 * shares between sessions. Each constructor stores the calling context and command and calls
 * bindShell, which starts and binds the service when needed and then opens or joins the connection
 * through openConnection. The connection reports back through the ShellCallback methods:
 * onConnected writes the command for standalone sessions or posts a ShellActionTask, while errors
 * and closing lead to finishShell. finishShell either restarts the app or posts follow-up tasks to
 * the caller that created the session, then cancels the notification, may stop the service and
 * closes the connection.
 */
package com.dramerix.lm1.main;

import adb.ConnectTask;
import adb.KeyHolder;
import adb.OutputTask;
import adb.ShellCallback;
import adb.ShellConnection;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.q_2;

import com.dramerix.lm1.R;
import com.dramerix.lm1.adblnk.ShellService;
import com.dramerix.lm1.utils.BaseClass;

import app.dialog.DialogTask;
import dialogs.ShellSessionManager;

import ui.handlers.ShellActionTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

final public class ShellSession extends Activity implements ShellCallback {
    public MainActivity.SystemUpdateFragment systemUpdateFragment = null;
    public MainActivity.LauncherOptionsFragment fragment = null;
    public DialogTask dialog;
    /**
     * Read by the standalone constructor as its command, so it has to be set before that
     * constructor runs.
     */
    public static String initialCommand;
    public Intent serviceIntent;
    public boolean restartApp = false;
    public Activity context;
    public String command;
    public ShellService.LocalBinder binder;
    public ShellConnection connection;
    public KeyHolder keyHolder;
    /**
     * True only for the Activity-only constructor; decides whether onConnected writes the command
     * itself.
     */
    public boolean standalone;

    public final void finishShell() {
        // Hands the connecting DialogTask to its own activity's UI thread; the same two steps open
        // the connection callbacks below.
        Activity dialogActivity = dialog == null ? null : dialog.activity;
        if (dialogActivity != null) dialogActivity.runOnUiThread(dialog);
        if (restartApp) {
            // A random request code with FLAG_CANCEL_CURRENT gives a new PendingIntent for
            // MainActivity rather than reusing a matching one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), new Intent(context, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A trigger time three seconds in the past makes the alarm fire at once, so
            // MainActivity starts again after System.exit has ended the process.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() - 3000, pendingIntent);
            System.exit(0);
        } else {
            DialogTask.dismissAll();
            if (context != null) {
                // Task 0 is posted only when the chosen launcher preference is "android"; tasks 1
                // and 2 go to whichever fragment created the session.
                if (BaseClass.AppPreferencesHolder.getInstance().chosenLauncher.equals("android")) context.runOnUiThread(new ShellActionTask(this, 0));
            }
            if (fragment != null) fragment.N().runOnUiThread(new ShellActionTask(this, 1));
            if (systemUpdateFragment != null) systemUpdateFragment.N().runOnUiThread(new ShellActionTask(this, 2));
        }

        if (connection != null) {
            if (connection.notificationShown) {
                NotificationManager notificationManager = (NotificationManager) binder.service.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(-87030762);
            }
            // The service stops itself when its connection map is already empty; this check runs
            // before this connection is closed.
            if (binder.service.connections.isEmpty()) binder.service.stopSelf();
            connection.close();
        }
    }

    @Override
    public final KeyHolder getKeyHolder() {
        // Always the shared KeyHolder instance, which bindShell also stores in keyHolder.
        return KeyHolder.getInstance();
    }

    @Override public final void onConnectionFailed(ShellConnection connection) {
        Activity dialogActivity = dialog == null ? null : dialog.activity;
        if (dialogActivity != null) dialogActivity.runOnUiThread(dialog);
        // Without a context no dialog can be shown, so the session ends through finishShell
        // instead.
        if (context != null) { context.runOnUiThread(new DialogTask(context, getResourceText(R.string.sh_connection_failed), context.getResources().getString(R.string.connection_failed), true, false, getResourceText(R.string.sh_open_ADB_Settings), new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"))); }
        else { finishShell(); }
    }

    @Override public final void onShellBusy(ShellConnection connection) {
        Activity dialogActivity = dialog == null ? null : dialog.activity;
        if (dialogActivity != null) dialogActivity.runOnUiThread(dialog);
        if (context != null) { context.runOnUiThread(new DialogTask(context, getResourceText(R.string.sh_shell_busy), context.getResources().getString(R.string.shell_busy), true, false, getResourceText(R.string.sh_open_ADB_Settings), new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"))); }
        else { BaseClass.AppResources.showToast(getResourceText(R.string.sh_shell_busy)); }
    }

    @Override public final void onError(ShellConnection connection, IOException error) {
        finishShell();
    }

    @Override public final void onConnected(ShellConnection connection) {
        Activity dialogActivity = dialog == null ? null : dialog.activity;
        if (dialogActivity != null) dialogActivity.runOnUiThread(dialog);
        // A standalone session sends its command followed by exit, so the shell ends after running
        // it.
        if (standalone) {
            writeCommand(command);
            writeCommand("exit");
        } else {
            context.runOnUiThread(new ShellActionTask(this, 3));
        }
    }

    @Override public final void onClosed(ShellConnection connection) { finishShell(); }

    @Override public final void onOutput(ShellConnection connection, String output) {
        // Only output containing "Exception" is passed on, on the context's UI thread; all other
        // output is dropped.
        if (output != null && output.contains("Exception")) context.runOnUiThread(new OutputTask(1, this, output));
    }

    @Override public final void onStateChanged(ShellConnection connection, ShellConnection.State state) {
    }

    public final void bindShell() {
        // Only the first call starts ShellService; later calls reuse the saved serviceIntent.
        if (keyHolder == null) {
            keyHolder = KeyHolder.getInstance();
            serviceIntent = new Intent(context, ShellService.class);
            context.startService(serviceIntent);
        }

        DialogTask.dismissAll();
        ServiceConnection conn = new ServiceConnection() {
            @Override public final void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
            @Override public final void onServiceConnected(ComponentName name, IBinder service) {
                binder = (ShellService.LocalBinder) service;
                // Takes this session off its previous connection's listener list, under the
                // manager's lock, so openConnection can register it afresh.
                if (connection != null) {
                    ShellSessionManager sessions = binder.service.shellSessions;
                    synchronized (sessions) {
                        LinkedList<ShellCallback> callbacks = sessions.listeners.get(connection);
                        Objects.requireNonNull(callbacks);
                        callbacks.remove(ShellSession.this);
                    }
                }
                connection = openConnection();
            }
        };

        // Binding is asynchronous: without a binder the connection is opened in
        // onServiceConnected, with one the same detach-and-open steps run right away.
        if (binder == null) { context.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE); }
        else {
            if (connection != null) {
                ShellSessionManager sessions = binder.service.shellSessions;
                synchronized (sessions) {
                    LinkedList<ShellCallback> callbacks = sessions.listeners.get(connection);
                    Objects.requireNonNull(callbacks);
                    callbacks.remove(this);
                }
            }
            connection = openConnection();
        }
    }

    /**
     * Fragment constructors take the fragment's N() as context and keep the fragment for the task
     * finishShell posts.
     */
    public ShellSession(MainActivity.LauncherOptionsFragment frg, String cmd) {
        fragment = frg;
        context = fragment.N();
        command = cmd;
        standalone = false;
        bindShell();
    }

    public ShellSession(MainActivity.SystemUpdateFragment frg, String cmd) {
        systemUpdateFragment = frg;
        context = systemUpdateFragment.N();
        command = cmd;
        standalone = false;
        bindShell();
    }

    public ShellSession(q_2 cntx, String cmd) {
        context = cntx;
        command = cmd;
        standalone = false;
        bindShell();
    }

    public ShellSession(Activity cntx) {
        context = cntx;
        standalone = true;
        command = ShellSession.initialCommand;
        bindShell();
    }

    public final String getResourceText(int res) { return context.getString(res); }

    /**
     * The service keeps at most one connection to localhost:5555. A new connection registers the
     * service and then this session, and connects on a separate thread. A session that joins the
     * open connection shows no connecting dialog, so its dialog stays null.
     */
    public final ShellConnection openConnection() {
        ShellConnection result = binder.service.connections.get("localhost:5555");
        if (result == null) {
            dialog = DialogTask.show(context, context.getResources().getString(R.string.app_name), context.getString(R.string.connecting));
            result = new ShellConnection(binder.service.shellSessions);
            binder.service.shellSessions.register(result, binder.service);
            binder.service.shellSessions.register(result, this);
            new Thread(new ConnectTask(result, 0)).start();
        } else binder.service.shellSessions.register(result, this);
        return result;
    }

    public final void writeCommand(String what) {
        String line = what + "\n";
        if (line != null) {
            // Remember when the shell is switched to su
            if (!line.isEmpty() && connection.state.equals(ShellConnection.State.NOT_CALLED)
                    && line.replace("\n", "").replace("\r", "").toLowerCase().trim().equals("su")) {
                // Matches case-insensitively after removing line breaks and outer spaces, so " SU
                // " counts, but only while the state is still NOT_CALLED.
                connection.state = ShellConnection.State.CALLED;
            }
        }
        // Queues the line as UTF-8 bytes on the connection; connection must already be set.
        connection.pendingWrites.add(line.getBytes(StandardCharsets.UTF_8));
    }

}
