/*
 * Plain mutable holder: a list screen fills one per APK file through the setters and reads it back
 * for display and deletion.
 */
package com.ralvarix.jilocker.data;

import android.graphics.drawable.Drawable;

/**
 * One downloaded APK file in the download manager's list.
 */
public class JiApkData {

    private String title;
    /**
     * Holds a Drawable, which stays in memory for as long as this object is kept.
     */
    private Drawable icon;
    private String filePath;
    /**
     * Ticked for deletion.
     */
    private boolean check;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * A new object starts unticked, because a boolean field defaults to false.
     */
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
