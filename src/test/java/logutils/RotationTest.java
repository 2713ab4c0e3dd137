/*
 * Sets a one-byte length limit and three generations, so the log file (log.log in the base class's
 * directory) is expected to rotate after every entry, with .0 the newest.
 */
package logutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class RotationTest extends LogTestBase {

    @BeforeClass
    public static void settings() {
        LogUtils.FILE_LENGTH = 1;
        LogUtils.FILE_COUNT = 3;
    }

    @Test
    public void anEntryPastFileLengthRotatesTheFile() throws Exception {
        LogUtils.info("first");
        LogUtils.info("second");
        LogUtils.info("third");

        // .0 is the newest, here empty after the last rotation; "first" has dropped out
        assertEquals("", read("log.log.0"));
        assertTrue(read("log.log.1").endsWith("]: third" + System.getProperty("line.separator")));
        assertTrue(read("log.log.2").contains("]: second"));
        // FILE_COUNT 3 allows only generations .0 to .2, so no .3 is expected.
        assertFalse(new File(LogUtils.LOG_DIR, "log.log.3").exists());
    }
}
