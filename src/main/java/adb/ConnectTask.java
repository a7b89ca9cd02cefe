package adb;

/** Runs a connection off the UI thread; mode 0 runs the connection. */
public final class ConnectTask implements Runnable {
    public final ShellConnection connection;
    public final int mode;

    public ConnectTask(ShellConnection connection, int mode) {
        this.connection = connection;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) connection.connect();
    }
}
