// Stand-in for the logcat reading library's read loop: runs the device's logcat and hands what it
// prints, parsed into LogEntry batches, to the reader's listeners.
package app.logreader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logreader.LogEntry;
import logreader.LogEntryListener;

public final class LogcatReadTask implements Runnable {
    // A `logcat -v time` line: "MM-DD HH:mm:ss.SSS P/Tag( pid): message"
    private static final Pattern TIME_LINE = Pattern.compile(
            "^\\d\\d-\\d\\d (\\d\\d:\\d\\d:\\d\\d\\.\\d{3}) [VDIWEFS]/(.*?)\\(\\s*\\d+\\): ?(.*)$");

    private final LogcatReader reader;

    public LogcatReadTask(LogcatReader reader) {
        this.reader = reader;
    }

    // The entry of a `-v time` line, or null for any other line (such as a buffer header).
    static LogEntry parse(String line) {
        Matcher m = TIME_LINE.matcher(line);
        if (!m.matches()) {
            return null;
        }
        return new LogEntry(m.group(1), m.group(2).trim(), m.group(3));
    }

    @Override
    public void run() {
        reader.readyCondition.block();

        List<String> command = new ArrayList<>(List.of("logcat", "-v", "time"));
        if (reader.buffers != null) {
            for (String buffer : reader.buffers) {
                command.add("-b");
                command.add(buffer);
            }
        }

        Process process;
        reader.lock.lock();
        try {
            if (reader.closed) {
                return;
            }
            // logcat is looked up on PATH
            process = new ProcessBuilder(command)
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            reader.logcatProcess = process;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            reader.lock.unlock();
        }

        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            while (true) {
                // Read before the check's result is used, so what logcat printed before it
                // ended is still handed on.
                boolean alive = process.isAlive();
                String line;
                while (in.ready() && (line = in.readLine()) != null) {
                    LogEntry entry = parse(line);
                    if (entry != null) {
                        add(entry);
                    }
                }
                deliver();
                if (!alive) {
                    break;
                }
                Thread.sleep(reader.pollInterval);
            }
        } catch (IOException | InterruptedException ignored) {
            // Closed: the process was ended or the thread interrupted
        } finally {
            process.destroy();
            reader.lock.lock();
            try {
                if (reader.logcatProcess == process) {
                    reader.logcatProcess = null;
                }
            } finally {
                reader.lock.unlock();
            }
        }
    }

    private void add(LogEntry entry) {
        reader.lock.lock();
        try {
            if (reader.pending.size() >= reader.bufferSize) {
                reader.pending.pollFirst();
            }
            reader.pending.addLast(entry);
        } finally {
            reader.lock.unlock();
        }
    }

    // Hands the entries read since the last batch to every listener.
    private void deliver() {
        List<LogEntry> batch;
        List<LogEntryListener> listeners;
        reader.lock.lock();
        try {
            if (reader.pending.isEmpty()) {
                return;
            }
            batch = Collections.unmodifiableList(new ArrayList<>(reader.pending));
            reader.pending.clear();
            listeners = new ArrayList<>(reader.listeners);
        } finally {
            reader.lock.unlock();
        }
        for (LogEntryListener listener : listeners) {
            listener.onLogEntries(batch);
        }
    }
}
