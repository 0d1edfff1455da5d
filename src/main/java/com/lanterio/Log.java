/*
 * Writes each log message to the Android console under TAG and, when the "pref_debug_log" shared
 * preference is true, appends a timestamped line to a text file that is rotated by size. Every
 * level method joins its arguments into one string, logs it to the console and then hands it to
 * writeFile together with a level prefix. The context used for the preference and the file path is
 * the one passed in, falling back to the one stored by setContext and then the one stored by
 * setServiceContext. tailLogcat and stopLogcat start and end a separate "logcat" process whose
 * output and error streams are copied to files by two LogcatThread readers.
 */
package com.lanterio;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs messages to the console and, when the "pref_debug_log" preference is
 * enabled, appends them to a size-rotated log file.
 */
public final class Log {

    /**
     * Overwritten with the package name by setContext and setServiceContext, so console lines use
     * this initial value only until one of them has been called.
     */
    public static String TAG = "Wavi ";
    private static final String DEBUG = "DEBUG - ";
    private static final String INFO = "INFO - ";
    private static final String WARN = "WARN - ";
    private static final String ERROR = "ERROR - ";

    /**
     * Built once, on the first call to getLogfile or to writeFile that reaches the path step, and
     * reused afterwards, so a later context never changes the path.
     */
    private static String logFile;

    /**
     * Fallback for the overloads without a context; it takes precedence over mServiceContext in
     * both getLogfile and writeFile.
     */
    private static Context mContext;
    private static Context mServiceContext;

    /**
     * Non-null while a logcat tail is running; tailLogcat does nothing while it is set, and
     * stopLogcat clears it so a new tail can start.
     */
    private static Process process;
    private static LogcatThread streamReader;
    private static LogcatThread errStreamReader;

    /**
     * Shared by every caller; all uses go through the synchronized getFormattedDateTime.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    // Constructor

    public Log() {

    }

    /*
     * I -------------------------------------------------------Informational
     * messages - 1 # of params - stackTrace ...
     */
    public static void i(Object... messages) {
        android.util.Log.i(TAG, toString(messages));
        writeFile(mContext, INFO, toString(messages));
    }

    public static void i(Throwable t, Object... messages) {
        // The throwable reaches only the console; the file receives just the message text, and the
        // same holds for every overload that takes a Throwable.
        android.util.Log.i(TAG, toString(messages), t);
        writeFile(mContext, INFO, toString(messages));
    }

    /*
     * D -------------------------------------------------------Debugging
     * messages - 1 # of params - stackTrace ...
     */
    public static void d(Object... messages) {
        android.util.Log.d(TAG, toString(messages));
        writeFile(mContext, DEBUG, toString(messages));
    }

    public static void d(Throwable t, Object... messages) {
        android.util.Log.d(TAG, toString(messages), t);
        writeFile(mContext, DEBUG, toString(messages));
    }

    /*
     * W -------------------------------------------------------Warning messages
     * - 1 # of params - stackTrace ...
     */
    public static void w(Object... messages) {
        android.util.Log.w(TAG, toString(messages));
        writeFile(mContext, WARN, toString(messages));
    }

    public static void w(Throwable t, Object... messages) {
        android.util.Log.w(TAG, toString(messages), t);
        writeFile(mContext, WARN, toString(messages));
    }

    /*
     * E -------------------------------------------------------Error messages -
     * 1 # of params - stackTrace ...
     */
    public static void e(Object... messages) {
        android.util.Log.e(TAG, toString(messages));
        writeFile(mContext, ERROR, toString(messages));
    }

    public static void e(Throwable t, Object... messages) {
        android.util.Log.e(TAG, toString(messages), t);
        writeFile(mContext, ERROR, toString(messages));
    }

    /*
     * F -------------------------------------------------------Fatal failure
     * messages, logged at error level - 1 # of params - stackTrace ...
     */
    public static void f(Object... messages) {
        // Fatal messages use the error level and the "ERROR - " file prefix, so in the file they
        // look the same as e(...) output.
        android.util.Log.e(TAG, toString(messages));
        writeFile(mContext, ERROR, toString(messages));
    }

    public static void f(Throwable t, Object... messages) {
        android.util.Log.e(TAG, toString(messages), t);
        writeFile(mContext, ERROR, toString(messages));
    }

    /*
     * I -------------------------------------------------------Informational
     * messages - 2 # of params - stackTrace ...
     */
    public static void i(Context context, Object... messages) {
        android.util.Log.i(TAG, toString(messages));
        // A null context passed here falls back to the stored contexts inside writeFile.
        writeFile(context, INFO, toString(messages));
    }

    public static void i(Context context, Throwable t, Object... messages) {
        android.util.Log.i(TAG, toString(messages), t);
        writeFile(context, INFO, toString(messages));
    }

    /*
     * D -------------------------------------------------------Debugging
     * messages - 2 # of params - stackTrace ...
     */
    public static void d(Context context, Object... messages) {
        android.util.Log.d(TAG, toString(messages));
        writeFile(context, DEBUG, toString(messages));
    }

    public static void d(Context context, Throwable t, Object... messages) {
        android.util.Log.d(TAG, toString(messages), t);
        writeFile(context, DEBUG, toString(messages));
    }

    /*
     * W -------------------------------------------------------Warning messages
     * - 2 # of params - stackTrace ...
     */
    public static void w(Context context, Object... messages) {
        android.util.Log.w(TAG, toString(messages));
        writeFile(context, WARN, toString(messages));
    }

    public static void w(Context context, Throwable t, Object... messages) {
        android.util.Log.w(TAG, toString(messages), t);
        writeFile(context, WARN, toString(messages));
    }

    /*
     * E -------------------------------------------------------Error messages -
     * 2 # of params - stackTrace ...
     */
    public static void e(Context context, Object... messages) {
        android.util.Log.e(TAG, toString(messages));
        writeFile(context, ERROR, toString(messages));
    }

    public static void e(Context context, Throwable t, Object... messages) {
        android.util.Log.e(TAG, toString(messages), t);
        writeFile(context, ERROR, toString(messages));
    }

    /*
     * F -------------------------------------------------------Fatal failure
     * messages, logged at error level - 2 # of params - stackTrace ...
     */
    public static void f(Context context, Object... messages) {
        android.util.Log.e(TAG, toString(messages));
        writeFile(context, ERROR, toString(messages));
    }

    public static void f(Context context, Throwable t, Object... messages) {
        android.util.Log.e(TAG, toString(messages), t);
        writeFile(context, ERROR, toString(messages));
    }

    /**
     * Concatenates with no separator, so ("count=", 3) gives "count=3"; a null element adds "null"
     * and no arguments give "".
     */
    private static String toString(Object... messages) {
        final StringBuilder b = new StringBuilder();

        for (Object o : messages)
            b.append(o);

        return b.toString();
    }

    public static String getLogfile(Context c) {
        // The argument is used only when neither stored context is set; mContext wins over
        // mServiceContext.
        if (mContext != null)
            c = mContext;
        else if (mServiceContext != null)
            c = mServiceContext;

        if (c == null)
            return null;

        if(TextUtils.isEmpty(logFile))
            logFile = WaviUtils.getStorageDirectory(c) + "/" + c.getPackageName()+".txt";
        return logFile;
    }

    public static void setContext(Context c) {
        // Also changes TAG for every later console line.
        TAG = c.getPackageName();
        mContext = c;
    }

    public static void setServiceContext(Context c) {
        TAG = c.getPackageName();
        mServiceContext = c;
    }

    // Synchronized, so that rotation and appends from several threads do not interleave.
    private static synchronized void writeFile(Context context, String status, String msg) {
        // Without any context the preference cannot be read, so the message is dropped silently.
        if (context == null && mContext == null && mServiceContext == null)
            return;

        if (context == null)
            context = mContext;

        if (context == null)
            context = mServiceContext;

        // The preference defaults to false, so nothing is written to the file until it is set to
        // true.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_debug_log", false))
            return;

        if(TextUtils.isEmpty(logFile))
            logFile = WaviUtils.getStorageDirectory(context) + "/" + context.getPackageName()+".txt";
        File logF = new File(logFile);
        // Creates missing parent directories before the first append.
        if (!logF.getParentFile().exists())
            logF.getParentFile().mkdirs();

        try {
            // Rotate: log.txt -> log.1.txt -> log.2.txt once the file reaches ~5 MB
            File check = new File(logFile);
            if(check.exists()) {
                // The size is checked before the new line is written, so the file can grow past
                // 5,000,000 bytes by the last line appended.
                if (check.length() >= 5000000) {
                    // replace rewrites every ".txt" in the path, so "/s/com.a.txt" becomes
                    // "/s/com.a.2.txt" and, below, "/s/com.a.1.txt".
                    String log2 = logFile.replace(".txt",".2.txt");
                    File f2 = new File(log2);
                    // Steps run oldest first: the .2 file is deleted, the .1 file is renamed onto
                    // it, and then the current file becomes .1, so each rename target has been
                    // cleared first.
                    if(f2.exists())
                        f2.delete();

                    String log1 = logFile.replace(".txt",".1.txt");
                    File f1 = new File(log1);
                    if(f1.exists())
                        f1.renameTo(f2);

                    check.renameTo(f1);
                }
            }

            // Opened in append mode and closed after each line, so a new file is created after
            // rotation.
            OutputStream out = new BufferedOutputStream(new FileOutputStream(logFile, true));
            String dateTime = getFormattedDateTime();
            // A line looks like "yyyy-MM-dd HH:mm:ss.SSS - INFO - message".
            String data = new String(dateTime + " - " + status + msg + "\n");
            // getBytes uses the platform default charset.
            out.write(data.getBytes());
            android.util.Log.d("test", "testing log "+check.getAbsolutePath());
            out.flush();
            out.close();
        } catch (FileNotFoundException ex) {
            android.util.Log.e(TAG, "Log Error: FileNotFound");
        } catch (IOException ex) {
            android.util.Log.e(TAG, "Log Error: IO");
        } catch (Exception ex) {
            android.util.Log.e(TAG, "Log Error: " + ex.getClass() + " - " + ex.getMessage());
        }
    }

    private static void enableLog(Context context, boolean enable) {
        if (enable)
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_debug_log", true);
        else
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_debug_log", false);
    }

    // The shared SimpleDateFormat is not thread-safe, so its use is serialized.
    public static synchronized String getFormattedDateTime() {
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    public static void tailLogcat(Context context, String tag, String message) {
        if(process != null)
            return;

        try {
            // Files go into a folder named after the package, each named by the start time;
            // standard output goes to "<time>.logcat.txt" and standard error to
            // "<time>.error.txt".
            String filePath = WaviUtils.getStorageDirectory(context) + "/" + context.getPackageName() + "/" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            File f = new File(filePath);
            // Creates the storage and package folders so that the readers can open their files.
            f.getParentFile().mkdirs();

            android.os.Process.myPid();
            process = Runtime.getRuntime().exec(new String[]{
                 "logcat"
            });

            streamReader = new LogcatThread(process.getInputStream(), context,  filePath + ".logcat.txt");
            streamReader.start();
            errStreamReader = new LogcatThread(process.getErrorStream(), context, filePath + ".error.txt");
            errStreamReader.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each step has its own try block, so a failure in one still lets the others run, and all
     * fields end as null so tailLogcat can start again.
     */
    public static void stopLogcat() {
        try {
            if (streamReader != null) {
                streamReader.finish();
                streamReader = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (errStreamReader != null) {
                errStreamReader.finish();
                errStreamReader = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
