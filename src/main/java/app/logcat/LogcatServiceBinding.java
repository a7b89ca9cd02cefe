/*
 * Pairs a service class with its ServiceConnection and two flags. close only sets closed; it
 * leaves bound and the connection untouched.
 */
package app.logcat;

import android.content.ServiceConnection;

import com.dramerix.lm1.logcatservice.LogcatService;

import java.io.Closeable;

public final class LogcatServiceBinding implements Closeable {
    public boolean closed = false;
    public boolean bound = false;
    public final ServiceConnection connection;
    public final Class<LogcatService> serviceClass;

    public LogcatServiceBinding(Class serviceClass, ServiceConnection connection) {
        this.serviceClass = serviceClass;
        this.connection = connection;
    }

    @Override
    public void close() {
        closed = true;
    }
}
