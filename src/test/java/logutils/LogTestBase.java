package logutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * Each test class runs in its own JVM (see the pom): this points LOG_DIR at a temporary folder
 * and captures the console (standard error) before the first log call.
 */
public abstract class LogTestBase {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @BeforeClass
    public static void captureConsole() {
        LogUtils.LOG_DIR = new File(tmp.getRoot(), "log").getPath();
        System.setErr(new PrintStream(console, true));
    }

    static String console() {
        return new String(console.toByteArray(), Charset.defaultCharset());
    }

    static String read(String fileName) throws Exception {
        return new String(Files.readAllBytes(new File(LogUtils.LOG_DIR, fileName).toPath()), Charset.defaultCharset());
    }

    /** Counts how often the text stands in the whole. */
    static int count(String whole, String text) {
        int n = 0;
        for (int i = whole.indexOf(text); i >= 0; i = whole.indexOf(text, i + 1)) {
            n++;
        }
        return n;
    }
}
