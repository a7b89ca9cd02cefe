// Stand-in for the logcat reading library's reader: the state that LogcatReadTask reads logcat with.
package app.logreader;

import android.os.ConditionVariable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import logreader.LogEntry;
import logreader.LogEntryListener;

public final class LogcatReader {
    // logcat's own default buffers
    public static final List<String> DEFAULT_BUFFERS = List.of("main", "system", "crash");

    // Guards listeners, logcatProcess and the entries read but not yet handed on
    public final ReentrantLock lock = new ReentrantLock();
    public final List<LogEntryListener> listeners = new ArrayList<>();
    // The read task starts logcat only once this is opened
    public final ConditionVariable readyCondition = new ConditionVariable();
    // Milliseconds between two batches handed to the listeners
    public long pollInterval;
    // Buffers passed to logcat with -b
    public List<String> buffers = DEFAULT_BUFFERS;
    public Process logcatProcess;
    public Thread thread;

    // Most entries kept between two batches; the oldest are dropped past it
    final int bufferSize;
    final ArrayDeque<LogEntry> pending = new ArrayDeque<>();
    boolean closed;

    public LogcatReader(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    // Stops reading: ends the logcat process and the read task's thread.
    public void close() {
        lock.lock();
        try {
            closed = true;
            if (logcatProcess != null) {
                logcatProcess.destroy();
            }
            pending.clear();
        } finally {
            lock.unlock();
        }
        // Lets a task still waiting for readyCondition go on and see closed
        readyCondition.open();
        if (thread != null) {
            thread.interrupt();
        }
    }
}
