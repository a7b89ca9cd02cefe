// Stand-in for the logcat reading library's log entry: one parsed logcat line.
package logreader;

public final class LogEntry {
    // Time of day the line was logged, "HH:mm:ss.SSS"
    public final String timestamp;
    public final String tag;
    public final String message;

    public LogEntry(String timestamp, String tag, String message) {
        this.timestamp = timestamp;
        this.tag = tag;
        this.message = message;
    }
}
