package app.logcat;

import logreader.LogEntry;
import logreader.LogEntryListener;

import com.dramerix.lm1.logcatservice.LogcatService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class LogcatEntryListener implements LogEntryListener {
    public final LogcatService service;

    public LogcatEntryListener(LogcatService service) {
        this.service = service;
    }

    @Override
    public void onLogEntries(List entries) {
        try {
            for (LogEntry entry : (List<LogEntry>) entries) {
                final long now = Long.parseLong(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
                        .format(Calendar.getInstance().getTime())
                        .replaceAll("\\D+", ""));
                final long entryTime = Long.parseLong(entry.timestamp.replaceAll("\\D+", ""));
                // Only entries logged roughly within the last half second are handled
                if (now - entryTime <= 500) {
                    service.handleLogLine(entry.tag, entry.message);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
