/*
 * Checks that shutdown releases the log file: the lock beside log.log.0 exists while the handler
 * is open and is gone afterwards, and later entries reach only the console.
 */
package logutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ShutdownTest extends LogTestBase {

    @Test
    public void shutdownClosesTheFileHandler() throws Exception {
        LogUtils.shutdown(); // before any log call there is nothing to close
        LogUtils.info("before");
        File lock = new File(LogUtils.LOG_DIR, "log.log.0.lck");
        assertTrue(lock.exists());

        // This close is what removes the lock and keeps "after" out of the file.
        LogUtils.shutdown();
        LogUtils.info("after");

        assertFalse(lock.exists());
        assertTrue(read("log.log.0").contains("]: before"));
        assertFalse(read("log.log.0").contains("]: after"));
        assertTrue(console().contains("[INFO] [LogUtils]: after"));
    }
}
