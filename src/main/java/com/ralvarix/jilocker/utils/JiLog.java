/*
 * Writes tagged messages to logcat and, once init has opened the file, appends them to a rotating
 * text file in the JiLocker/LOG folder on external storage. A message is emitted only when the
 * current level is at or below its own level, so raising the level silences trace, then warn, then
 * error and key. init opens the main file and moves it to a single backup once it reaches 512 KB.
 * appendLog calls init again after any write that takes the file to that size. zipLogFiles packs
 * the main and backup files into one zip and returns its path.
 */
package com.ralvarix.jilocker.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralvarix.jilocker.JiApplication;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class JiLog {
    // Log Level
    public static final int LEVEL_TRACE = 0;

    public static final int LEVEL_WARNING = 1;

    public static final int LEVEL_ERROR = 2;

    public static final int LEVEL_KEY = 3;

    /**
     * A call logs when LOG_LEVEL is less than or equal to its level, so LEVEL_NO_LOG (4) is above
     * every logging method's level and disables them all.
     */
    public static final int LEVEL_NO_LOG = 4;

    /**
     * Rotation threshold in bytes: 512 * 1024 = 524288.
     */
    public static final int MAX_SIZE = 512 * 1024;

    public static final String TAG = "JiLog";

    public static final String DATE_FORMAT = "MM-dd HH:mm:ss";

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized appendLog, so
     * calls do not overlap.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat(DATE_FORMAT);

    private static final String LOG_NAME = "JiLocker.log";

    private static final String LOG_BACKUP_NAME = "JiLocker-Bak.log";

    /**
     * File state shared by init, destroy and appendLog; while mBufferedWriter is null, messages go
     * to logcat only.
     */
    private static File mFile;

    private static FileWriter mFileWriter;

    private static BufferedWriter mBufferedWriter;

    /**
     * Path of the last zip built, deleted before the next one is made.
     */
    private static String mZipFileName;

    //---------------------------------------------------------------------------------------------

    private static String getLogPath() {
        // An empty storage path gives an empty log path.
        String storagePath = JiCommonUtils.getExternalStoragePath();
        if (TextUtils.isEmpty(storagePath)) {
            Log.e(TAG, "storagePath is invalid!");
            return "";
        }
        return storagePath + File.separator + "JiLocker" + File.separator
                + "LOG";
    }

    /**
     * Init Log file
     */
    public static synchronized void init() {
        String logPath = getLogPath();
        if (TextUtils.isEmpty(logPath)) {
            Log.e(TAG, "init failed!");
        }
        JiCommonUtils.checkDirectory(logPath);
        String newLog = logPath + File.separator + LOG_NAME;
        String bakLog = logPath + File.separator + LOG_BACKUP_NAME;
        // Writers from an earlier init are closed before reopening, so repeated calls, including
        // rotation from appendLog, do not leave an older writer open.
        destroy();

        Boolean isWriteHeader = false;
        try {
            mFile = new File(newLog);
            if (!mFile.exists()) {
                mFile.createNewFile();
                isWriteHeader = true;
            } else {
                // For example, a 530000-byte log is at least 524288, so any old backup is deleted,
                // the log is renamed to the backup name, and a fresh empty log is created.
                if (mFile.length() >= MAX_SIZE) {
                    File bakFile = new File(bakLog);
                    if (bakFile.exists()) {
                        bakFile.delete();
                    }
                    mFile.renameTo(bakFile);
                    mFile = null;
                    mFile = new File(newLog);
                    mFile.createNewFile();
                    isWriteHeader = true;
                }
            }
            // Append mode keeps the content of an existing log that is under the limit across
            // restarts.
            mFileWriter = new FileWriter(mFile, true);
            mBufferedWriter = new BufferedWriter(mFileWriter);
            if (isWriteHeader) {
                // A new file starts with a device and app version line, which is written only if
                // the level still allows trace output.
                trace(TAG, getHeaderInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroy Log
     */
    public static synchronized void destroy() {
        try {
            mFile = null;
            if (mFileWriter != null) {
                mFileWriter.close();
                mFileWriter = null;
            }
            if (mBufferedWriter != null) {
                mBufferedWriter.close();
                mBufferedWriter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get exception stack
     *
     * @param e Exception
     * @return stack trace text, or null if e is null
     */
    public static String getExceptionStactTrace(Exception e) {
        String ret = null;
        if (null == e) {
            return ret;
        }
        ret = e.toString();
        StackTraceElement[] stack = e.getStackTrace();
        // The text is the exception's toString followed by one stack frame per line.
        for (int i = 0; stack != null && i < stack.length; i++) {
            ret += "\n" + stack[i].toString();
        }
        return ret;
    }

    /**
     * Print exception stack
     *
     * @param e exception
     */
    public static void printExceptionStackTrace(Exception e) {
        if (null == e) {
            return;
        }

        // Logging at key level keeps stacks under every level except LEVEL_NO_LOG, one line per
        // frame.
        JiLog.key("Exception", "Exception: " + e.toString());
        StackTraceElement[] stack = e.getStackTrace();
        for (int i = 0; stack != null && i < stack.length; i++) {
            JiLog.key("Exception", stack[i].toString());
        }
    }

    private static synchronized void appendLog(String content, String level) {
        // Before init or after destroy, file output is skipped; the calling method has already
        // written to logcat.
        if (null == mBufferedWriter) {
            Log.e(TAG, "mBufferedWriter is null");
            return;
        }
        StringBuffer sb = new StringBuffer();
        // Each line holds the MM-dd HH:mm:ss time, the level letter, the thread id, then the tag
        // and text, separated by tabs and ending in CRLF.
        sb.append(SDF.format(new Date())).append("\t ").append(level).append("\t")
                .append(Thread.currentThread().getId()).append("\t").append(content).append("\r\n");
        try {
            mBufferedWriter.write(sb.toString());
            // Each line is flushed at once, so the file stays current even if the process stops.
            mBufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // init takes the same class lock, so calling it from inside this synchronized method
            // works; the line just written ends up in the backup file.
            if (mFile != null && mFile.length() >= MAX_SIZE) {
                init();
            }
        }
    }

    public static void key(String tag, String content) {
        if (LOG_LEVEL <= LEVEL_KEY) {
            Log.e(tag, Thread.currentThread().getId() + "  " + content);
            // Key messages carry the same "e" letter as errors.
            appendLog(tag + "\t" + content, "e");
        }
    }

    public static void error(String tag, String content) {
        if (LOG_LEVEL <= LEVEL_ERROR) {
            Log.e(tag, Thread.currentThread().getId() + "  " + content);
            appendLog(tag + "\t" + content, "e");
        }
    }

    public static void warn(String tag, String content) {
        if (LOG_LEVEL <= LEVEL_WARNING) {
            Log.w(tag, Thread.currentThread().getId() + "  " + content);
            appendLog(tag + "\t" + content, "w");
        }
    }

    public static void trace(String tag, String content) {
        if (LOG_LEVEL <= LEVEL_TRACE) {
            Log.i(tag, Thread.currentThread().getId() + "  " + content);
            appendLog(tag + "\t" + content, "i");
        }
    }

    //---------------------------------------------------------------------------------------------
    
    public static int getPriority() {
        return LOG_LEVEL;
    }

    /**
     * There is no range check here; openLog is the entry point that checks the range.
     */
    public static void setPriority(int logLevel) {
        LOG_LEVEL = logLevel;
    }

    private static int LOG_LEVEL = JiLog.LEVEL_TRACE;

    /**
     * set print log level
     *
     * @param level desc log level
     */
    public static boolean openLog(int level) {
        // Only 0 to 3 are accepted; LEVEL_NO_LOG and out-of-range values return false and leave
        // the level unchanged.
        if (level >= LEVEL_NO_LOG || level < LEVEL_TRACE) {
            return false;
        }
        JiLog.setPriority(level);
        return true;
    }

    /**
     * Set log level to error
     */
    public static void closeLog() {
        // The error level keeps only error and key messages.
        JiLog.setPriority(JiLog.LEVEL_ERROR);
    }

    //---------------------------------------------------------------------------------------------

    private static String getHeaderInfo() {
        // Joins the device model, the Android release and the app version with dashes.
        String headerinfo = Build.MODEL + "-" + Build.VERSION.RELEASE + "-v" + JiBaseInfo.getAppVersionName();
        return headerinfo;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * @return always -9
     */
    public static int testLog() {
        return -9;
    }

    /**
     * Zip log file
     * 
     * @return log file path
     */
    public static String zipLogFiles() {
        String logPath = getLogPath();
        if (TextUtils.isEmpty(logPath)) {
            JiLog.key(TAG, "zipLogFiles | logPath is invalid!");
            return "";
        }
        // The previous archive is deleted, so only the latest zip stays in the folder.
        if (!TextUtils.isEmpty(mZipFileName)) {
            File file = new File(mZipFileName);
            if (file.exists())
                file.delete();
        }
        // The archive name comes from a string resource, and the zip is placed in the log folder.
        mZipFileName = logPath + File.separator + JiApplication.getAppContext().getResources().getString(R.string.global_log_zip_name);
        String[] dumpFileList = {
                logPath + File.separator + LOG_NAME,
                logPath + File.separator + LOG_BACKUP_NAME
        };
        try {
            JiLog.trace(TAG, "zip log attach start");
            File zipFile = new File(mZipFileName);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            // Each file is copied through a 4 KB buffer into its own entry, named after the file.
            byte bytes[] = new byte[4096];
            for (int i = 0; i < dumpFileList.length; i++) {
                String inputName;
                FileInputStream inputFile;
                // only a missing or unreadable file is skipped; write errors abort the zip
                try {
                    if (dumpFileList[i] == null || dumpFileList[i].isEmpty()) {
                        continue;
                    }
                    File tmpFile = new File(dumpFileList[i]);
                    inputName = tmpFile.getName();
                    inputFile = new FileInputStream(tmpFile);
                } catch (Exception e) {
                    JiLog.printExceptionStackTrace(e);
                    continue;
                }

                ZipEntry entry = new ZipEntry(inputName);
                zos.putNextEntry(entry);

                int len = inputFile.read(bytes, 0, 4096);
                while (len != -1) {
                    zos.write(bytes, 0, len);
                    len = inputFile.read(bytes, 0, 4096);
                }
                inputFile.close();
                zos.closeEntry();
            }
            zos.close();
            JiLog.trace(TAG, "zip end: feedback attach length: " + zipFile.length());
        } catch (Exception e) {
            JiLog.printExceptionStackTrace(e);
            return "";
        }
        // The zip path is returned only after every entry is written; the catch above returns an
        // empty string instead.
        return mZipFileName;
    }
}
