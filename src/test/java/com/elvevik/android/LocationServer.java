/*
 * Starts the place-name server, the node script server.js, on localhost at PORT, with its output
 * in target/location-server.log, and stops it again. start returns at once if the process is
 * alive; otherwise it retries a socket connection up to 100 times, 100 ms apart (about ten
 * seconds), and then throws. Both methods are synchronized on the class and share the one process
 * field.
 */
package com.elvevik.android;

import java.io.File;
import java.net.Socket;

/** Runs the place-name stand-in, stubs/location-server, on the port the app's setting names. */
public class LocationServer {

    static final int PORT = 8765;
    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        process = new ProcessBuilder("node", "stubs/location-server/server.js", Integer.toString(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/location-server.log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", PORT)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the location server did not start; see target/location-server.log");
    }

    public static synchronized void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }
}
