// Stand-in for the device's ADB daemon (adbd) on localhost:5555, written from the public description
// of the ADB wire protocol. It accepts any key (unless refuseKeys is set), opens "shell:" streams,
// records every line it receives and answers like an interactive shell, without running anything.
package adbd;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdbDaemonStub {
    // Message header: six little-endian 32-bit words.
    static final int A_CNXN = 0x4e584e43;
    static final int A_AUTH = 0x48545541;
    static final int A_OPEN = 0x4e45504f;
    static final int A_OKAY = 0x59414b4f;
    static final int A_CLSE = 0x45534c43;
    static final int A_WRTE = 0x45545257;
    static final int AUTH_TOKEN = 1;
    static final int AUTH_SIGNATURE = 2;
    static final int AUTH_RSAPUBLICKEY = 3;
    static final int VERSION = 0x01000000;
    static final int MAX_DATA = 4096;
    static final String PROMPT = "shell:/ $ ";

    public final int port;
    /** When set, no key is ever authorised: signatures get a new token, public keys no answer. */
    public volatile boolean refuseKeys;
    /** Every line received on a shell stream, in order (thread-safe). */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    private ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();

    public AdbDaemonStub() {
        this(5555);
    }

    public AdbDaemonStub(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    clients.add(s);
                    Thread t = new Thread(() -> serve(s), "adbd-stub-client");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException ignored) {
                // server closed
            }
        }, "adbd-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    /** One shell stream: the client's id and the partial line not yet ended by '\n'. */
    private static final class Shell {
        final int remoteId;
        final StringBuilder pending = new StringBuilder();

        Shell(int remoteId) {
            this.remoteId = remoteId;
        }
    }

    private void serve(Socket socket) {
        Map<Integer, Shell> shells = new HashMap<>();
        int nextId = 1;
        boolean online = false;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] token = new byte[20];
            while (true) {
                int[] h = readHeader(in);
                byte[] data = new byte[h[3]];
                in.readFully(data);
                int cmd = h[0], arg0 = h[1], arg1 = h[2];
                if (cmd == A_CNXN) {
                    // Every connection must authenticate first.
                    random.nextBytes(token);
                    send(out, A_AUTH, AUTH_TOKEN, 0, token);
                } else if (cmd == A_AUTH) {
                    if (arg0 == AUTH_SIGNATURE) {
                        if (refuseKeys) {
                            random.nextBytes(token);
                            send(out, A_AUTH, AUTH_TOKEN, 0, token);
                        } else {
                            online = true;
                            // The banner here is only the state and two colons; adbd also sends
                            // the device's properties, such as product name, model and features,
                            // after the second colon.
                            send(out, A_CNXN, VERSION, MAX_DATA, "device::\0".getBytes(StandardCharsets.UTF_8));
                        }
                    } else if (arg0 == AUTH_RSAPUBLICKEY && !refuseKeys) {
                        online = true;
                        send(out, A_CNXN, VERSION, MAX_DATA, "device::\0".getBytes(StandardCharsets.UTF_8));
                    }
                    // A refused public key gets no answer, as while the device waits for the user.
                } else if (!online) {
                    // Nothing but the handshake before authorisation.
                } else if (cmd == A_OPEN) {
                    String service = new String(data, StandardCharsets.UTF_8).replace("\0", "");
                    if (service.startsWith("shell:")) {
                        int id = nextId++;
                        shells.put(id, new Shell(arg0));
                        send(out, A_OKAY, id, arg0, new byte[0]);
                        send(out, A_WRTE, id, arg0, PROMPT.getBytes(StandardCharsets.UTF_8));
                    } else {
                        // Any service but shell: is closed at once, while adbd would open others,
                        // such as sync: or exec:.
                        send(out, A_CLSE, 0, arg0, new byte[0]);
                    }
                } else if (cmd == A_WRTE) {
                    Shell shell = shells.get(arg1);
                    if (shell == null) continue;
                    send(out, A_OKAY, arg1, shell.remoteId, new byte[0]);
                    shell.pending.append(new String(data, StandardCharsets.UTF_8));
                    int nl;
                    while (shell.pending != null && (nl = shell.pending.indexOf("\n")) >= 0) {
                        String line = shell.pending.substring(0, nl).replace("\r", "");
                        shell.pending.delete(0, nl + 1);
                        lines.add(line);
                        if (line.trim().equals("exit")) {
                            send(out, A_CLSE, arg1, shell.remoteId, new byte[0]);
                            shells.remove(arg1);
                            break;
                        }
                        // Echo the line and show the next prompt, as a terminal would.
                        send(out, A_WRTE, arg1, shell.remoteId, (line + "\n" + PROMPT).getBytes(StandardCharsets.UTF_8));
                    }
                } else if (cmd == A_CLSE) {
                    Shell shell = shells.remove(arg1);
                    if (shell != null) send(out, A_CLSE, arg1, shell.remoteId, new byte[0]);
                }
                // OKAY from the client only acknowledges our writes.
            }
        } catch (IOException ignored) {
            // client gone or daemon stopped
        } finally {
            clients.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static int[] readHeader(InputStream in) throws IOException {
        byte[] raw = new byte[24];
        new DataInputStream(in).readFully(raw);
        ByteBuffer b = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        int[] h = new int[6];
        for (int i = 0; i < 6; i++) h[i] = b.getInt();
        if (h[5] != ~h[0]) throw new IOException("bad ADB message magic");
        return h;
    }

    private static void send(OutputStream out, int cmd, int arg0, int arg1, byte[] data) throws IOException {
        int sum = 0;
        for (byte d : data) sum += d & 0xff;
        ByteBuffer b = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(cmd).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~cmd).put(data);
        synchronized (out) {
            out.write(b.array());
            out.flush();
        }
    }
}
