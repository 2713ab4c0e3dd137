package logutils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Provides simple static logging methods on top of java.util.logging.<br>
 * <p>
 * Each call writes a formatted entry to the console and, if the log file could
 * be opened, appends it to a rotating log file in {@link #LOG_DIR}.
 */
public class LogUtils {

    /** The user directory system property. */
    private static final String USER_DIR = System.getProperty("user.dir");

    /** The file separator system property. */
    private static final String FILE_SEP = System.getProperty("file.separator");

    /** The line separator system property. */
    private static final String LINE_SEP = System.getProperty("line.separator");

    /** The default log output directory on this device. */
    public static String LOG_DIR = USER_DIR + FILE_SEP + "log";

    /** The default log output filename. */
    public static String FILE_NAME = "log.log";

    /** The default maximum log file length, after which it rotates. */
    public static int FILE_LENGTH = 1000000;

    /** The default number of log files to keep in the rotation list. */
    public static int FILE_COUNT = 20;

    /** The default timestamp format of each log message. */
    public static String TIMESTAMP_STRING = "MM-dd-yy kk:mm:ss.SSS";

    // for keeping track of all the loggers in this application
    private static SimpleDateFormat dateFormat;
    private static FileHandler fileHandler;
    private static LogFormatter myFormatter;
    private static Map<String, Logger> loggersMap;


    /**
     * Just some test cases for playing with the LogUtils.
     * 
     * @param args This takes no args
     */
    public static void main(String[] args) {
        debug("OMG Debug!!");
        info ("OMG Info!!");
        warn (  "OMG Warn!!");
        error(new Exception("OMG Error!!"));
    }


    private static synchronized void checkInit() {
        if (initialized) {
            return;
        }
        // The public settings are read only here, on the first log call. Changing them afterwards
        // has no effect.
        dateFormat   = new SimpleDateFormat(TIMESTAMP_STRING);
        myFormatter  = new LogFormatter();
        loggersMap   = new HashMap<String, Logger>();

        // create the log directory if it doesn't exist
        File logDir = new File(LOG_DIR);
        // Parent directories are created too. The result is ignored, and a failure surfaces as the
        // FileHandler exception below.
        logDir.mkdirs();

        // set the global log level to the lowest level (controlled in code)
        LogManager.getLogManager().getLogger("global").setLevel(Level.ALL);
        final Logger rootLogger = Logger.getLogger("");

        // create/config a Logger that will write to the console
        Handler consoleHandler = null;

        //see if there is already a console handler
        for (Handler handler : rootLogger.getHandlers()) {
            // An existing root console handler is reused, so each entry is not printed twice.
            if (handler instanceof ConsoleHandler) {
                consoleHandler = handler;
                break;
            }
        }

        if (consoleHandler == null) {
            //there was no console handler found, create a new one
            consoleHandler = new ConsoleHandler();
            rootLogger.addHandler(consoleHandler);
        }
        // A ConsoleHandler defaults to INFO, which would drop FINE debug entries.
        consoleHandler.setLevel(Level.ALL);
        consoleHandler.setFormatter(myFormatter);

        // create/config a Logger that will write to a file
        try {
            // append is true and the limit is in bytes. With a count above one and no %g in the
            // name, rotated files get a ".N" suffix, for example log.log.0 and log.log.1.
            fileHandler = new FileHandler(LOG_DIR + FILE_SEP + FILE_NAME, FILE_LENGTH, FILE_COUNT, true);
            fileHandler.setFormatter(myFormatter);
        } catch (Exception e) {
            // better to log this to the console than not log at all
            e.printStackTrace();
        }

        // tell this checker that we're initialized
        initialized = true;
    }


    public static void debug(String message) {
        // One-argument calls always log under "LogUtils" and never use the stack lookup.
        debug(LogUtils.class, message);
    }


    /**
     * Logs a debug level message.
     *
     * @param logSource the source object which is responsible for logging this message
     * @param message the message to log
     */
    public static void debug(Object logSource, String message) {
        log(getLevel(DEBUG), logSource, message);
    }


    public static void info(String message) {
        info(LogUtils.class, message);
    }


    /**
     * Logs a info level message.
     *
     * @param logSource the source object which is responsible for logging this message
     * @param message the message to log
     */
    public static void info(Object logSource, String message) {
        log(getLevel(INFO), logSource, message);
    }


    public static void warn(String message) {
        warn(LogUtils.class, message);
    }


    /**
     * Logs a warn level message.
     *
     * @param logSource the source object which is responsible for logging this message
     * @param message the message to log
     */
    public static void warn(Object logSource, String message) {
        log(getLevel(WARN), logSource, message);
    }



    public static void error(Exception e) {
        error(LogUtils.class, e);
    }


    /**
     * Logs an error level message.
     *
     * @param logSource the source object which is responsible for logging this message
     * @param e the Exception to log
     */
    public static void error(Object logSource, Exception e) {
        log(getLevel(ERROR), logSource, e);
    }


    private static void log(Level level, Object logSource, Object logObject) {

        // make sure the logger has been initialized before using it...
        checkInit();

        // get the name of the class which is logging this message (for logging and debugging purposes)
        String className = getClassName(logSource);

        // get the message to log
        Throwable th = null;
        String message;
        if (logObject instanceof Throwable) {
            th = (Throwable) logObject;
            // getMessage may return null, which the formatter appends as "null". The stack trace
            // is added separately from the thrown field.
            message = th.getMessage();

        }  else if (logObject instanceof String) {
            message = (String)logObject;

        } else {
            message = (logObject == null) ? "" : logObject.toString();
        }

        // create a LogEntry that we can send to all our loggers for writing/formatting
        LogEntry logEntry = new LogEntry(level, className, message);
        logEntry.setThrown(th);

        if (initialized) {

            // make sure our loggers aren't accessed by two threads at the same time.
            synchronized (logLock) {
                Logger logger = getLogger(logSource);
                // This replaces the ALL set in getLogger with the entry's own level, so the entry
                // always passes the logger's level check. The lock keeps each set-and-log pair
                // from interleaving with another thread.
                logger.setLevel(level);
                logger.log(logEntry);
            }

        } else {
            // not initialized, so write the entry straight to the console
            System.out.println(myFormatter.format(logEntry));
            if (th != null) {
                th.printStackTrace();
            }
        }
    }

    private static final Object logLock = new Object();


    private static Logger getLogger(Object logSource) {
        // get the class name and see if there's already been a logger created for that class
        String className = getClassName(logSource);
        Logger logger = loggersMap.get(className);

        if (logger == null) {
            logger = Logger.getLogger(className);
            loggersMap.put(className, logger);

            // set any necessary fine-tuning config settings for this logger
            if (fileHandler != null) {
                // The file handler is attached only once per cached name. Console output still
                // arrives through the root logger's handlers, because the parent handlers are
                // used. Loggers are keyed by simple name, so same-named classes in different
                // packages share one logger.
                logger.addHandler(fileHandler);
            }
        }
        logger.setLevel(Level.ALL);

        return logger;
    }


    private static String getCallingClassName() {
        StackTraceElement[] elems = new Throwable().getStackTrace();
        StackTraceElement callingElem = null;
        for (StackTraceElement elem : elems) {
            // The first frame whose text does not mention this file is taken as the caller, so
            // every frame inside LogUtils is skipped.
            if (!elem.toString().contains(LogUtils.class.getSimpleName() + ".java")) {
                callingElem = elem;
                break;
            }
        }
        if (callingElem == null) {
            // shouldn't get here, but if we do return the name of this class
            return LogUtils.class.getName();
        }
        // take the source file name between "(" and the next "."
        String elemStr = callingElem.toString();
        // Only reached when the log source is null. The text between "(" and the next "." is the
        // source file name, not the package-qualified class. For example,
        // "app.Foo.run(Foo.java:12)" gives "Foo".
        int start = elemStr.indexOf("(") + 1;
        int end = elemStr.indexOf(".", start);
        return elemStr.substring(start, end);
    }


    private static String getClassName(Object object) {
        // if no instance is specified, log to the calling entity in the stack
        if (object == null) {
            // some method calls don't come with a source object, but that's ok...we can get that from the stack
            return getCallingClassName();
        }

        Class<?> clazz;
        if (object instanceof Class) {
            clazz = (Class) object;
        } else {
            clazz = object.getClass();
        }

        String name = clazz.getSimpleName();
        if (name != null && name.length() != 0) {
            return name;
        }

        // we're dealing with an anonymous class, so get the name of its super class
        return getClassName(clazz.getSuperclass());
    }


    private static final int ERROR = Level.SEVERE.intValue();
    private static final int WARN  = Level.WARNING.intValue();
    private static final int INFO  = Level.INFO.intValue();
    /**
     * These hold the standard values: SEVERE 1000, WARNING 900, INFO 800 and FINE 500.
     */
    private static final int DEBUG = Level.FINE.intValue();

    private static Level getLevel(int level) {
        if (level == ERROR) return Level.SEVERE;
        if (level == WARN)  return Level.WARNING;
        if (level == INFO)  return Level.INFO;
        // Values that match none of the constants fall back to FINE.
        return Level.FINE;
    }


    private static String getLevelName(Level level) {
        // Any level other than SEVERE, WARNING or INFO prints as "DEBUG", including CONFIG, FINER
        // and FINEST.
        if (level.intValue() == ERROR) return "ERROR";
        if (level.intValue() == WARN) return "WARN";
        if (level.intValue() == INFO) return "INFO";
        return "DEBUG";
    }


    private static boolean initialized = false;


    /**
     * Closes the handlers of all loggers created by this class.
     */
    public static void shutdown() {
        // before the first log call there are no loggers to close
        if (loggersMap == null) {
            return;
        }
        // make sure all of the log writers are closed
        for (Logger logger : loggersMap.values()) {
            // The one shared file handler is closed once for each logger that holds it. The root
            // console handler is not closed here.
            for (Handler handler : logger.getHandlers()) {
                handler.close();
            }
        }
    }


    /**
     * This is a custom LogFormatter to provide a format which is pretty readable,
     * but provides sufficient context to easily find the source of any log message.
     */
    public static class LogFormatter extends Formatter {
        /**
         * This one Date is reused and reset on every format call, so format is synchronized.
         */
        private Date date = new Date();

        /**
         * Formats the log entry into a verbose text string which includes the timestamp,
         * log level, source of the log entry, the message being logged, and a stacktrace
         * of any exception which was being logged.
         *
         * @param logRecord the record to format, of a form LogEntry
         * @return the formatted log entry
         */
        @Override
        public synchronized String format(LogRecord logRecord) {
            Level level = logRecord.getLevel();
            String levelName = getLevelName(level);
            date.setTime(logRecord.getMillis());
            String message = logRecord.getMessage();
            Throwable thrown = logRecord.getThrown();
            String className = "";


            // The root console handler also formats records from other loggers. Those are plain
            // LogRecords, so the class bracket is left out for them.
            if (logRecord instanceof LogUtils.LogEntry) {
                className = ((LogUtils.LogEntry)logRecord).getClassName();
            }

            // Whole hours only, because the integer division truncates toward zero. An offset of
            // +5:30 prints "GMT 5". The offset is taken from the current time, not from the
            // record's time.
            int gmtOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000*60*60);
            String dateStr = dateFormat.format(date) + " GMT " + gmtOffset;

            // build the log line
            StringBuilder sb = new StringBuilder();
            // The pattern uses "kk", the hour from 1 to 24, so five past midnight prints as
            // "24:05".
            sb.append("[").append(dateStr).append("]");
            sb.append(" [").append(levelName).append("]");
            if (className.length() > 0) {
                sb.append(" [").append(className).append("]");
            }
            sb.append(": ").append(message).append(LINE_SEP);

            // if an Exception is provided, log the stackTrace
            if (thrown != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                thrown.printStackTrace(pw);
                sb.append(sw.toString());
            }
            return sb.toString();
        }
    }


    /**
     * This extends a LogRecord to maintain a class name of the source of the log entry.
     */
    public static class LogEntry extends LogRecord {
        private String className;


        public LogEntry(final Level level, final String className, final String message) {
            super(level, message);
            this.className = className;
        }


        public String getClassName() {
            return className;
        }


        public String toFormattedString() {
            return myFormatter.format(this);
        }
    }

}
