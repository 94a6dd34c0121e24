/*
 * Starts each listed server as a separate java process from the compiled classes under
 * servers.dir, once per JVM. A server is skipped when its class file is absent or its port already
 * accepts connections. After each start, ensure polls the port for up to 20 seconds. A shutdown
 * hook destroys the processes it started when the JVM exits.
 */
package com.dordator.android.testsupport;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the replacement servers of stubs/servers (compiled by the build into servers.dir)
 * once per test JVM, each in a process of its own; a server already listening is left as it is.
 */
public final class Servers {

    /** main class, address, port that tells it is up */
    private static final String[][] SERVERS = {
            {"office.OfficeServer", "127.0.0.1", "80"},
            {"im.ImServer", "127.0.0.1", "8000"},
            {"caldav.CaldavServer", "127.0.0.2", "443"},
    };
    /**
     * Holds only processes this JVM launched, so the hook never stops servers that were already
     * running.
     */
    private static final List<Process> started = new ArrayList<>();
    /**
     * Guarded by the synchronized ensure and set before any start, so a failed start is not
     * retried by later runners.
     */
    private static boolean done;

    private Servers() {
    }

    public static synchronized void ensure() {
        if (done) {
            return;
        }
        done = true;
        String dir = System.getProperty("servers.dir", "target/servers");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        for (String[] s : SERVERS) {
            File main = new File(dir, s[0].replace('.', File.separatorChar) + ".class");
            // A missing class file or a busy port skips that server without an error.
            if (!main.exists() || listening(s[1], Integer.parseInt(s[2]))) {
                continue;
            }
            try {
                ProcessBuilder pb = new ProcessBuilder(java,
                        "-Dseed.dir=" + System.getProperty("seed.dir", "stubs/servers"),
                        "-Dssl.dir=" + System.getProperty("ssl.dir", "target/ssl"),
                        "-cp", dir, s[0]);
                pb.inheritIO();
                started.add(pb.start());
                // A server still not listening at the deadline is not an error; the wait simply
                // ends.
                long deadline = System.currentTimeMillis() + 20000;
                while (!listening(s[1], Integer.parseInt(s[2])) && System.currentTimeMillis() < deadline) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                throw new IllegalStateException("could not start " + s[0], e);
            }
        }
        // Registered once per JVM, on the first call, even when nothing was started.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> started.forEach(Process::destroy)));
    }

    /**
     * Any failure to connect, including a refusal or the 300 ms timeout, counts as not listening.
     */
    private static boolean listening(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
