/*
 * Keeps the app's one JiDownloadManager in a static field, and starts itself as a plain started
 * service every time the manager is fetched; it never binds.
 */
package com.ralvarix.jilocker.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralvarix.jilocker.JiApplication;
import com.ralvarix.jilocker.utils.JiLog;

/**
 * Holds the app's one JiDownloadManager. Getting it also starts this service, so the process is
 * kept while downloads run after their screen has closed.
 */
public class JiDownloadService extends Service {

    public static final String TAG = JiDownloadService.class.getSimpleName();

    private static JiDownloadManager sDownloadManager;

    /**
     * @param context Any context; may be null (then the application's).
     */
    public static synchronized JiDownloadManager getDownloadManager(Context context) {
        // A null context falls back to JiApplication.getAppContext(); the application context is
        // used either way.
        Context appContext = context != null ? context.getApplicationContext()
                : JiApplication.getAppContext();
        try {
            // Called on every fetch; a service that is already running just gets another
            // onStartCommand.
            appContext.startService(new Intent(appContext, JiDownloadService.class));
        } catch (Exception e) {
            // Refused while the app is in the background; the download still runs.
            JiLog.printExceptionStackTrace(e);
        }
        // Created lazily; because the method is synchronized, two threads fetching at once get the
        // same instance.
        if (sDownloadManager == null) {
            sDownloadManager = new JiDownloadManager();
        }
        return sDownloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the process, the service is not recreated, and the static manager
        // goes with it.
        return START_NOT_STICKY;
    }
}
