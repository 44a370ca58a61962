package at.ac.garlario.or2015.or2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Runs the stand-in server of stubs/server in its own JVM, serving the given files, and waits for
 * the app's background work under Robolectric's paused main looper.
 */
public final class StandIn implements AutoCloseable {
    private final Process process;

    public StandIn(File news, File schedule) throws IOException {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "server.StandInServer", news.getPath(), schedule.getPath(), "target/stand-in.p12", "stand-in")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertEquals("ready", line);
    }

    @Override
    public void close() throws Exception {
        process.getOutputStream().close();
        process.waitFor();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
