package adb;

import app.adb.ShellConnectionListener;

import com.tananaev.adblib.AdbAuthenticationFailedException;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import dialogs.ShellSessionManager;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One ADB shell on localhost:5555. Lines put in pendingWrites are sent in order once the shell is
 * open; events go to the listeners the manager holds for this connection.
 */
public final class ShellConnection {
    public enum State { NOT_CALLED, CALLED }

    /** What a result is handed on with; no result is ever produced. */
    public interface ResultHandler {
    }

    public final ShellSessionManager manager;
    public volatile State state = State.NOT_CALLED;
    public final BlockingQueue<byte[]> pendingWrites = new LinkedBlockingQueue<>();
    public boolean notificationShown;
    private volatile AdbConnection adb;
    private volatile AdbStream stream;
    private volatile Thread writer;
    private final AtomicBoolean lostReported = new AtomicBoolean();

    public ShellConnection(ShellSessionManager manager) {
        this.manager = manager;
    }

    private ArrayList<ShellCallback> sessions() {
        synchronized (manager) {
            LinkedList<ShellCallback> list = manager.listeners.get(this);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private ArrayList<ShellConnectionListener> services() {
        synchronized (manager) {
            LinkedList<ShellConnectionListener> list = manager.serviceListeners.get(this);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** The connect run, started by ConnectTask. It returns once the shell has ended. */
    public final void connect() {
        for (ShellConnectionListener l : services()) l.onConnecting(this);
        AdbStream shell;
        try {
            AdbCrypto crypto = AdbCrypto.loadAdbKeyPair(data -> Base64.getEncoder().encodeToString(data), sessions().get(0).getKeyHolder().keyPair);
            AdbStream opened = null;
            for (int attempt = 1; opened == null; attempt++) {
                adb = AdbConnection.create(new Socket("localhost", 5555), crypto);
                // The device either authorises the key within the wait, or it has refused it.
                if (!adb.connect(10, TimeUnit.SECONDS, true)) {
                    busy();
                    return;
                }
                opened = openShell(adb, attempt < 10);
            }
            shell = opened;
            stream = shell;
        } catch (AdbAuthenticationFailedException e) {
            busy();
            return;
        } catch (IOException | InterruptedException e) {
            failed(e instanceof IOException ? (IOException) e : new IOException(e));
            return;
        }

        for (ShellConnectionListener l : services()) l.onConnected(this);
        for (ShellCallback c : sessions()) c.onConnected(this);

        writer = new Thread(() -> {
            try {
                while (true) shell.write(pendingWrites.take());
            } catch (InterruptedException e) {
                // closed by this side
            } catch (IOException e) {
                if (!shell.isClosed()) lost(e);
            }
        });
        writer.start();

        try {
            while (true) {
                String out = new String(shell.read(), StandardCharsets.UTF_8);
                for (ShellConnectionListener l : services()) l.onData(this, out);
                for (ShellCallback c : sessions()) c.onOutput(this, out);
            }
        } catch (IOException e) {
            writer.interrupt();
            if (shell.isClosed()) {
                // The shell has ended (exit): the link under it ends with it.
                closeQuietly();
                for (ShellConnectionListener l : services()) { l.onStreamClosed(this); l.onDisconnected(this); }
                for (ShellCallback c : sessions()) c.onClosed(this);
            } else {
                lost(e);
            }
        } catch (InterruptedException e) {
            writer.interrupt();
            lost(new IOException(e));
        }
    }

    /**
     * adblib 1.3's open() sends OPEN and only then starts waiting for the answer, without looking
     * whether it has already come: when the device answers first, open() waits until the link
     * closes; on localhost that hits about one open in five. A shell not open within 1 s is taken as
     * that case; its link is closed, and with retry null asks for a new link (nothing has been
     * written yet). connect() tries up to ten links.
     */
    private static AdbStream openShell(AdbConnection link, boolean retry) throws IOException, InterruptedException {
        AtomicInteger state = new AtomicInteger(); // 0 opening, 1 open, 2 given up
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(1000);
                if (state.compareAndSet(0, 2)) link.close();
            } catch (InterruptedException | IOException ignored) {
            }
        });
        watchdog.start();
        try {
            AdbStream shell = link.open("shell:");
            if (state.compareAndSet(0, 1)) return shell;
            if (retry) return null;
            throw new IOException("shell open timed out");
        } catch (IOException e) {
            if (state.get() == 2 && retry) return null;
            throw e;
        } finally {
            watchdog.interrupt();
        }
    }

    private void busy() {
        closeQuietly();
        for (ShellCallback c : sessions()) c.onShellBusy(this);
    }

    private void failed(IOException e) {
        closeQuietly();
        for (ShellConnectionListener l : services()) l.onConnectionFailed(this, e);
        for (ShellCallback c : sessions()) c.onConnectionFailed(this);
    }

    private void lost(IOException e) {
        // The writer and the reader may both fail on one broken link; it is reported once.
        if (!lostReported.compareAndSet(false, true)) return;
        for (ShellConnectionListener l : services()) l.onDisconnected(this);
        for (ShellCallback c : sessions()) c.onError(this, e);
    }

    private void closeQuietly() {
        try {
            if (adb != null) adb.close();
        } catch (IOException ignored) {
        }
    }

    /** Ends the shell and the connection under it. */
    public final void close() {
        Thread w = writer;
        if (w != null) w.interrupt();
        try {
            if (stream != null) stream.close();
        } catch (IOException ignored) {
        }
        closeQuietly();
    }
}
