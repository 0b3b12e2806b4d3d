/*
 * Gives the task tab one entry point per offer wall. Every show method passes that wall's name
 * string to showUnavailable, which logs and toasts a message built from it. The init method only
 * logs, and the destroy methods do nothing.
 */
package com.ralvarix.jilocker.utils;

import android.content.Context;
import android.widget.Toast;

import com.ralvarix.jilocker.R;

/**
 * The offer walls of the task tab. They are third-party ad services that are not part of this
 * build: opening one only says so, naming the wall.
 */
public class JiScoreWallUtils {

    private static final String TAG = JiScoreWallUtils.class.getSimpleName();

    public static void initAllScoreWall(Context context) {
        JiLog.key(TAG, "initAllScoreWall | offer walls are not part of this build.");
    }

    public static void showGuoMengScoreWall(Context context) {
        showUnavailable(context, R.string.task_guo);
    }

    public static void showDuoMengScoreWall(Context context) {
        showUnavailable(context, R.string.task_duo);
    }

    public static void showDianLeScoreWall(Context context) {
        showUnavailable(context, R.string.task_dian);
    }

    public static void showYouMiScoreWall(Context context) {
        showUnavailable(context, R.string.task_mi);
    }

    public static void showDianRuScoreWall(Context context) {
        showUnavailable(context, R.string.task_ru);
    }

    public static void showBeiDuoScoreWall(Context context) {
        showUnavailable(context, R.string.task_bei);
    }

    public static void showDaTouNiaoScoreWall(Context context) {
        showUnavailable(context, R.string.task_da);
    }

    public static void showQiDianScoreWall(Context context) {
        showUnavailable(context, R.string.task_qi);
    }

    /**
     * Nothing was opened, so nothing to close.
     */
    public static void destroyYouMiScoreWall(Context context) {
    }

    public static void destroyDaTouNiaoScoreWall() {
    }

    private static void showUnavailable(Context context, int nameResId) {
        // Without a context there is nothing to show, so the call is dropped quietly.
        if (context == null) {
            return;
        }
        // The wall's name fills the format string classes_offer_wall_unavailable, and the same
        // text goes to the log and the toast.
        String text = context.getString(R.string.classes_offer_wall_unavailable,
                context.getString(nameResId));
        JiLog.key(TAG, text);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
