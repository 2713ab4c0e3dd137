/*
 * Points the log directory below a regular file, so it cannot be created, and expects the failure
 * on standard error while entries still reach the console.
 */
package logutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class UnwritableDirTest extends LogTestBase {

    @BeforeClass
    public static void settings() throws Exception {
        // newFile creates a plain file, so "plain/log" has a file as its parent.
        LogUtils.LOG_DIR = new File(tmp.newFile("plain"), "log").getPath();
    }

    @Test
    public void aDirThatCannotBeMadeStillLogsToTheConsole() {
        LogUtils.warn("still here");

        String console = console();
        assertTrue(console, console.contains("Exception: " + LogUtils.LOG_DIR));
        assertTrue(console, console.contains("[WARN] [LogUtils]: still here"));
        assertFalse(new File(LogUtils.LOG_DIR).exists());
    }
}
