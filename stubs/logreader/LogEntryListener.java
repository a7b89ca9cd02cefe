// Stand-in for the logcat reading library's listener: receives each batch of parsed entries.
package logreader;

import java.util.List;

public interface LogEntryListener {
    void onLogEntries(List entries);
}
