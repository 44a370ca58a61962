/*
 * Starts a child JVM that runs server.StandInServer from target/classes with the news and schedule
 * files, and reads the child's standard output line by line. The constructor blocks until the
 * first line, nextRequest returns each later line, and close shuts the child's standard input and
 * waits for it to exit. Use it in try-with-resources so the child is stopped even when a test
 * fails.
 */
package at.ac.garlario.or2015.or2015;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the stand-in server of stubs/server in its own JVM, serving the given files.
 */
public final class StandIn implements AutoCloseable {
    private final Process process;
    private final BufferedReader log;

    public StandIn(File news, File schedule) throws IOException {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "server.StandInServer", news.getPath(), schedule.getPath(), "target/stand-in.p12", "stand-in")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        log = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // A first line other than ready fails the test; if the child exits first, readLine gives
        // null and that fails too.
        assertEquals("ready", log.readLine());
    }

    /** Waits for the server's line on the next request it answers, e.g. "GET /or2015/getnews/ 404". */
    public String nextRequest() throws IOException {
        return log.readLine();
    }

    @Override
    public void close() throws Exception {
        process.getOutputStream().close();
        process.waitFor();
    }
}
