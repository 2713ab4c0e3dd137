/*
 * Calls LogUtils at each level and from several kinds of source, then checks each formatted entry
 * both in the log file app.log.0 and in standard error as captured by LogTestBase. These settings
 * run after the base class's, so they replace its log directory before the first log call. File
 * and console keep growing over every test in the class, so each message used here must be unique
 * to the class. The formatter and LogEntry are also called directly.
 */
package logutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class LogUtilsTest extends LogTestBase {

    private static final String NL = System.getProperty("line.separator");
    /**
     * Matches a prefix such as "[at 14:05 GMT 5] " as produced by the 'at' kk:mm pattern set in
     * settings.
     */
    private static final String STAMP = "\\[at \\d\\d:\\d\\d GMT 5\\] ";

    @BeforeClass
    public static void settings() {
        // +5:30 prints as the whole hour "GMT 5"
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Two directory levels that do not exist yet; the file assertions expect both to be
        // created.
        LogUtils.LOG_DIR = new File(tmp.getRoot(), "a" + File.separator + "b").getPath();
        LogUtils.FILE_NAME = "app.log";
        LogUtils.TIMESTAMP_STRING = "'at' kk:mm";
    }

    /** Asserts that the entry's line, and its message, stand once in the file and once on the console. */
    private static void assertEntry(String line) throws Exception {
        // Text after the source bracket, e.g. "[INFO] [LogUtils]: i1" gives ": i1" plus a line
        // separator; for an error entry it also spans the exception line.
        String message = ": " + line.substring(line.indexOf("]: ") + 3) + NL;
        // Dot matches newlines, and the optional group ending in a separator makes the stamped
        // entry start a line, with anything allowed after it.
        String pattern = "(?s)(.*" + NL + ")?" + STAMP + Pattern.quote(line + NL) + ".*";
        String file = read("app.log.0");
        assertTrue(file, file.matches(pattern));
        // Exactly one occurrence, so an entry written twice, or a message reused by another test,
        // fails.
        assertEquals(1, count(file, message));
        String console = console();
        assertTrue(console, console.matches(pattern));
        assertEquals(1, count(console, message));
    }

    @Test
    public void eachLevelWritesOneEntryToFileAndConsole() throws Exception {
        LogUtils.debug("d1");
        LogUtils.debug(this, "d2");
        LogUtils.info("i1");
        LogUtils.info(this, "i2");
        LogUtils.warn("w1");
        LogUtils.warn(this, "w2");
        LogUtils.error(new IllegalStateException("e1"));
        LogUtils.error(this, new IllegalArgumentException());

        assertEntry("[DEBUG] [LogUtils]: d1");
        assertEntry("[DEBUG] [LogUtilsTest]: d2");
        assertEntry("[INFO] [LogUtils]: i1");
        assertEntry("[INFO] [LogUtilsTest]: i2");
        assertEntry("[WARN] [LogUtils]: w1");
        assertEntry("[WARN] [LogUtilsTest]: w2");
        assertEntry("[ERROR] [LogUtils]: e1" + NL + "java.lang.IllegalStateException: e1");
        // An exception without a message is expected to be logged with the text null.
        assertEntry("[ERROR] [LogUtilsTest]: null" + NL + "java.lang.IllegalArgumentException");
    }

    static class Caller {
        void call() {
            LogUtils.info(null, "from the stack");
        }
    }

    @Test
    public void sourceNames() throws Exception {
        LogUtils.info(new StringBuilder(), "object");
        LogUtils.info(Integer.class, "class");
        // An anonymous subclass is expected to appear under its superclass's name.
        LogUtils.info(new ArrayList<String>() { }, "anonymous");
        new Caller().call();

        assertEntry("[INFO] [StringBuilder]: object");
        assertEntry("[INFO] [Integer]: class");
        assertEntry("[INFO] [ArrayList]: anonymous");
        // the source file's name, not the class's
        assertEntry("[INFO] [LogUtilsTest]: from the stack");
    }

    @Test
    public void formatterServesOtherLoggersAndEntries() {
        LogUtils.info("start");
        Logger other = Logger.getLogger("other");
        other.setLevel(Level.ALL);
        other.config("config record");
        other.finest("finest record");
        String console = console();
        // A CONFIG record from another logger is expected to print as DEBUG with no source
        // bracket.
        assertTrue(console, console.matches("(?s).*" + STAMP + "\\[DEBUG\\]: config record" + NL + ".*"));
        assertTrue(console, console.contains("] [DEBUG]: finest record" + NL));

        LogRecord midnight = new LogRecord(Level.WARNING, "five past midnight");
        // Five past midnight in the default zone; the kk hour field counts 1 to 24, so the
        // expected stamp reads 24:05.
        midnight.setMillis(ZonedDateTime.of(2026, 1, 2, 0, 5, 0, 0, ZoneId.of("Asia/Kolkata")).toInstant().toEpochMilli());
        assertEquals("[at 24:05 GMT 5] [WARN]: five past midnight" + NL, new LogUtils.LogFormatter().format(midnight));

        // SEVERE is expected to print as ERROR.
        String line = new LogUtils.LogEntry(Level.SEVERE, "Src", "m").toFormattedString();
        assertTrue(line, line.matches(STAMP + "\\[ERROR\\] \\[Src\\]: m" + NL));
    }

    @Test
    public void mainLogsFourEntries() throws Exception {
        LogUtils.main(new String[0]);
        assertEntry("[DEBUG] [LogUtils]: OMG Debug!!");
        assertEntry("[INFO] [LogUtils]: OMG Info!!");
        assertEntry("[WARN] [LogUtils]: OMG Warn!!");
        assertEntry("[ERROR] [LogUtils]: OMG Error!!" + NL + "java.lang.Exception: OMG Error!!");
    }
}
