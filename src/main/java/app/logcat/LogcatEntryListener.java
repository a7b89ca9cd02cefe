/*
 * Receives batches of log entries, keeps only those whose time of day lies within half a second of
 * the current clock time, and passes each kept entry's tag and message to the service given at
 * construction. An exception from parsing or handling stops the rest of that batch and is printed.
 */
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
            // Both times are reduced to the HH:mm:ss.SSS pattern, so the comparison ignores the
            // date; one fixed locale keeps format and parse in agreement.
            final SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            for (LogEntry entry : (List<LogEntry>) entries) {
                final long now = clock.parse(clock.format(Calendar.getInstance().getTime())).getTime();
                // Example: now 00:00:00.200 and entry 23:59:59.900 differ by -86,399,700 ms, which
                // floorMod over one day turns into 300, so a line from just before midnight still
                // passes.
                final long entryTime = clock.parse(entry.timestamp).getTime();
                // Only entries logged within the last half second of the day's clock are handled
                if (Math.floorMod(now - entryTime, 24 * 60 * 60 * 1000L) <= 500) {
                    service.handleLogLine(entry.tag, entry.message);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
